// Stand-in for the maker's absent native library "midilogger" (JNA-mapped by com.pelnonor.midilogger.MidiloggerLibrary),
// as a Robolectric shadow: it skips the library binding, records each call and returns plain values. It does the
// logger's plain work: while started, each logTag/logMsg appends a line to midilogger.log in the init target folder.
package nativestandin;

import com.pelnonor.midilogger.MidiloggerLibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MidiloggerLibrary.class, isInAndroidSdk = false)
public class ShadowMidiloggerLibrary {
    /** Every native call, in order, e.g. "init(/logs)" or "logTag(Tag, text)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static File target;
    private static volatile boolean started;

    public static void clear() {
        calls.clear();
    }

    /** No NativeLibrary lookup and no Native.register: the methods below stand in for the library. */
    @Implementation protected static void __staticInitializer__() { }

    @Implementation
    protected static void init(String target, MidiloggerLibrary.FileCallback file, MidiloggerLibrary.ErrorCallback error) {
        calls.add("init(" + target + ")");
        ShadowMidiloggerLibrary.target = new File(target);
    }

    @Implementation protected static void start() { calls.add("start()"); started = true; }

    @Implementation protected static void stop() { calls.add("stop()"); started = false; }

    @Implementation protected static int getSocketPort() { calls.add("getSocketPort()"); return 0; }

    @Implementation protected static void logMsg(String msg) { calls.add("logMsg(" + msg + ")"); append(msg); }

    @Implementation protected static void logTag(String tag, String msg) { calls.add("logTag(" + tag + ", " + msg + ")"); append(tag + ": " + msg); }

    private static synchronized void append(String line) {
        if (!started || target == null) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(target, "midilogger.log"), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
