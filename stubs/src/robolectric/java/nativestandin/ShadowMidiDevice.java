// Stand-in for the maker's absent native library "midicore" (the natives of com.soltevo.midicore.MidiDevice),
// as a Robolectric shadow: it records each call, returns plain values, and lets a run play the device's side.
package nativestandin;

import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = MidiDevice.class, isInAndroidSdk = false)
public class ShadowMidiDevice {
    /** Every native call, in order, e.g. "performCommand(9, [60, 1])" or "onNativeReceiveMidiData(90 3c 64, 0)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** Constants.ConnectState: 100 until a run injects another connection event (100..103). */
    private static volatile int connectState = 100;
    /** The valid-piano list the app last set. */
    private static volatile String validDevices;
    /**
     * What the piano answers, by native method name: a value for a plain getter (e.g. "hasSpeaker" -> true,
     * "getDevMinPitch" -> 36), or a filled DeviceInfo object for a getDev*Info reader, whose fields are copied
     * into the caller's object (the reader then returns true). A name not set answers 0 / false.
     */
    public static final Map<String, Object> answers = new ConcurrentHashMap<>();

    public static void clear() {
        calls.clear();
        answers.clear();
        connectState = 100;
        validDevices = null;
    }

    /** Plays the device's side: the native library reporting an event (Constants.Event) with its data. */
    public static void injectEvent(int event, int... data) {
        if (event >= 100 && event <= 103) {
            connectState = event;
        }
        ReflectionHelpers.callInstanceMethod(MidiDevice.getInstance(), "onMidiEvent",
                ClassParameter.from(int.class, event), ClassParameter.from(int[].class, data));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(String name, T otherwise) {
        calls.add(name + "()");
        Object value = answers.get(name);
        return value == null ? otherwise : (T) value;
    }

    private static boolean info(String name) {
        return answer(name, false);
    }

    private static boolean info(String name, Object out) {
        Object in = answer(name, null);
        if (in == null) {
            return false;
        }
        try {
            for (Field field : out.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(out, field.get(in));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Implementation protected void onNativeAttached() { calls.add("onNativeAttached()"); }

    @Implementation protected void onNativeDetached() { calls.add("onNativeDetached()"); }

    @Implementation
    protected void onNativeReceiveMidiData(byte[] buffer, long timestamp) {
        calls.add("onNativeReceiveMidiData(" + hex(buffer) + ", " + timestamp + ")");
    }

    @Implementation
    protected void performCommand(int command, int[] args) {
        calls.add("performCommand(" + command + ", " + Arrays.toString(args) + ")");
    }

    @Implementation protected void sendRawMidi(int[] buffer) { calls.add("sendRawMidi(" + Arrays.toString(buffer) + ")"); }

    @Implementation
    protected void setValidPianoDevices(String devices) {
        calls.add("setValidPianoDevices(" + devices + ")");
        validDevices = devices;
    }

    @Implementation protected int getConnectState() { calls.add("getConnectState()"); return connectState; }

    @Implementation protected int getDevMinPitch() { return answer("getDevMinPitch", 0); }

    @Implementation protected int getClassicalType() { return answer("getClassicalType", 0); }

    @Implementation protected int getSensibilityMode() { return answer("getSensibilityMode", 0); }

    @Implementation protected int getDevAutoShutdownTimeType() { return answer("getDevAutoShutdownTimeType", 0); }

    @Implementation protected boolean getTwoPianoState() { return info("getTwoPianoState"); }

    @Implementation protected boolean hasSpeaker() { return info("hasSpeaker"); }

    @Implementation protected boolean isPause() { return info("isPause"); }

    /** A connected piano whose class (from its static info) is in the list last given to setValidPianoDevices. */
    @Implementation
    protected boolean isValidPianoDeviceConntected() {
        calls.add("isValidPianoDeviceConntected()");
        Object info = answers.get("getDevStaticInfo");
        int deviceClass = info == null ? 0 : ((DeviceInfo.StaticInfo) info).deviceClass;
        return connectState == 102 && validDevices != null
                && validDevices.contains("," + Integer.toHexString(deviceClass) + ",");
    }

    @Implementation protected boolean getAdjustState() { return info("getAdjustState"); }

    @Implementation protected boolean isAdjustType() { return info("isAdjustType"); }

    /** Not validated (no vendor handshake) unless a run sets answers "isValidated". */
    @Implementation protected boolean isValidated() { return info("isValidated"); }

    @Implementation protected boolean getDevEffectInfo(DeviceInfo.EffectInfo i) { return info("getDevEffectInfo", i); }

    @Implementation protected boolean getDevTemposInfo(DeviceInfo.TemposInfo i) { return info("getDevTemposInfo", i); }

    @Implementation protected boolean getDevSustainInfo(DeviceInfo.SustainInfo i) { return info("getDevSustainInfo", i); }

    @Implementation protected boolean getDevKeyboardInfo(DeviceInfo.KeyboardInfo i) { return info("getDevKeyboardInfo", i); }

    @Implementation protected boolean getDevFeatureInfo(DeviceInfo.FeatureInfo i) { return info("getDevFeatureInfo", i); }

    @Implementation protected boolean getDevStaticInfo(DeviceInfo.StaticInfo i) { return info("getDevStaticInfo", i); }

    @Implementation protected boolean getDevVolumeInfo(DeviceInfo.DeviceVolumeInfo i) { return info("getDevVolumeInfo", i); }
}
