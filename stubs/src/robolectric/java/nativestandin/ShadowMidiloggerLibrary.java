// Stand-in for the maker's absent native library "midilogger" (JNA-mapped by com.pelnonor.midilogger.MidiloggerLibrary),
// as a Robolectric shadow: it skips the library binding, records each call and returns plain values.
package nativestandin;

import com.pelnonor.midilogger.MidiloggerLibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MidiloggerLibrary.class, isInAndroidSdk = false)
public class ShadowMidiloggerLibrary {
    /** Every native call, in order, e.g. "init(/logs)" or "logTag(Tag, text)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void clear() {
        calls.clear();
    }

    /** No NativeLibrary lookup and no Native.register: the methods below stand in for the library. */
    @Implementation protected static void __staticInitializer__() { }

    @Implementation
    protected static void init(String target, MidiloggerLibrary.FileCallback file, MidiloggerLibrary.ErrorCallback error) {
        calls.add("init(" + target + ")");
    }

    @Implementation protected static void start() { calls.add("start()"); }

    @Implementation protected static void stop() { calls.add("stop()"); }

    @Implementation protected static int getSocketPort() { calls.add("getSocketPort()"); return 0; }

    @Implementation protected static void logMsg(String msg) { calls.add("logMsg(" + msg + ")"); }

    @Implementation protected static void logTag(String tag, String msg) { calls.add("logTag(" + tag + ", " + msg + ")"); }
}
