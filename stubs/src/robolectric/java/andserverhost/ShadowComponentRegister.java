// Host part for AndServer's component scan (com.yanzhenjie.andserver.ComponentRegister), as a Robolectric shadow: on a
// device it lists the classes of the APK's dex files, and Robolectric has none. Here register() lists the project's
// generated com.yanzhenjie.andserver.register classes in the class path's class folders and hands each name to
// AndServer's own registerClass, which registers the ones that implement OnRegister.
package andserverhost;

import android.util.Log;

import com.yanzhenjie.andserver.ComponentRegister;
import com.yanzhenjie.andserver.register.Register;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = ComponentRegister.class, isInAndroidSdk = false)
public class ShadowComponentRegister {
    private static final String PACKAGE = "com.yanzhenjie.andserver.register";

    @RealObject private ComponentRegister real;

    @Implementation
    protected void register(Register register, String group) {
        try {
            // Robolectric's class loader names each folder twice (its own and its parent's).
            for (URL folder : new LinkedHashSet<>(Collections.list(ComponentRegister.class.getClassLoader()
                    .getResources(PACKAGE.replace('.', '/'))))) {
                if (!"file".equals(folder.getProtocol())) {
                    continue;
                }
                for (String name : new File(folder.toURI()).list()) {
                    if (name.endsWith(".class") && !name.contains("$")) {
                        ReflectionHelpers.callInstanceMethod(real, "registerClass", ClassParameter.from(Register.class, register),
                                ClassParameter.from(String.class, group),
                                ClassParameter.from(String.class, PACKAGE + "." + name.substring(0, name.length() - 6)));
                    }
                }
            }
        } catch (Exception e) {
            // As AndServer does when its scan fails: the server runs without the components.
            Log.w("AndServer", "An exception occurred while registering components.", e);
        }
    }
}
