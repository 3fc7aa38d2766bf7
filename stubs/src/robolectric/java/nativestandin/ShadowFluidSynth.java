// Stand-in for the maker's absent native library "midi-utils" (the synth natives of com.soltevo.midi_utils.FluidSynth),
// as a Robolectric shadow: it records each call but the render calls, returns plain values and renders silence.
// The library's other users (VirtualMidiSoundPlayer, MidiFile, MidiPlayer) are instrumented through
// instrumentedPackages in robolectric.properties, so their System.loadLibrary does nothing.
package nativestandin;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.soltevo.midi_utils.FluidSynth", isInAndroidSdk = false)
public class ShadowFluidSynth {
    /** Every native call but nativeFillBuffer, in order, e.g. "nativeSynchronize(1, 90 3c 64)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final AtomicLong handles = new AtomicLong();
    private static volatile double sampleRate = 44100;

    public static void clear() {
        calls.clear();
    }

    @Implementation protected static long nativeOpen() {
        long handle = handles.incrementAndGet();
        calls.add("nativeOpen() = " + handle);
        return handle;
    }

    @Implementation protected static void nativeClose(long handle) { calls.add("nativeClose(" + handle + ")"); }

    @Implementation protected static int nativeSetStr(long handle, String name, String val) {
        calls.add("nativeSetStr(" + handle + ", " + name + ", " + val + ")");
        return 0;
    }

    @Implementation protected static int nativeSetInt(long handle, String name, int val) {
        calls.add("nativeSetInt(" + handle + ", " + name + ", " + val + ")");
        return 0;
    }

    @Implementation protected static int nativeSetNum(long handle, String name, double val) {
        calls.add("nativeSetNum(" + handle + ", " + name + ", " + val + ")");
        if ("synth.sample-rate".equals(name) && val > 0) {
            sampleRate = val;
        }
        return 0;
    }

    /** 1 (a font id) when the file exists, -1 otherwise; the font itself is not read. */
    @Implementation protected static int nativeLoadFont(long handle, String sf2Path) {
        calls.add("nativeLoadFont(" + handle + ", " + sf2Path + ")");
        return new File(sf2Path).isFile() ? 1 : -1;
    }

    @Implementation protected static void nativeUnLoadFont(long handle, String sf2Path) {
        calls.add("nativeUnLoadFont(" + handle + ", " + sf2Path + ")");
    }

    @Implementation protected static int nativeReady(long handle) { calls.add("nativeReady(" + handle + ")"); return 0; }

    @Implementation protected static void nativeSynchronize(long handle, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
        }
        calls.add("nativeSynchronize(" + handle + ", " + sb + ")");
    }

    /** Silence, taking as long as the buffer lasts at the set sample rate, as the audio output would. */
    @Implementation protected static void nativeFillBuffer(long handle, short[] buffer) {
        Arrays.fill(buffer, (short) 0);
        try {
            Thread.sleep((long) (buffer.length * 1000 / sampleRate));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
