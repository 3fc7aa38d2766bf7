// Stand-in for the maker's absent native library "midicore" (the natives of com.soltevo.midicore.MidiDevice),
// as a Robolectric shadow: it records each call, returns plain values, and lets a run play the device's side.
package nativestandin;

import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;

import java.util.Arrays;
import java.util.List;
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

    public static void clear() {
        calls.clear();
        connectState = 100;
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

    private static boolean info(String name) {
        calls.add(name + "()");
        return false;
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

    @Implementation protected void setValidPianoDevices(String devices) { calls.add("setValidPianoDevices(" + devices + ")"); }

    @Implementation protected int getConnectState() { calls.add("getConnectState()"); return connectState; }

    @Implementation protected int getDevMinPitch() { calls.add("getDevMinPitch()"); return 0; }

    @Implementation protected int getClassicalType() { calls.add("getClassicalType()"); return 0; }

    @Implementation protected int getSensibilityMode() { calls.add("getSensibilityMode()"); return 0; }

    @Implementation protected int getDevAutoShutdownTimeType() { calls.add("getDevAutoShutdownTimeType()"); return 0; }

    @Implementation protected boolean getTwoPianoState() { return info("getTwoPianoState"); }

    @Implementation protected boolean hasSpeaker() { return info("hasSpeaker"); }

    @Implementation protected boolean isPause() { return info("isPause"); }

    @Implementation protected boolean isValidPianoDeviceConntected() { return info("isValidPianoDeviceConntected"); }

    @Implementation protected boolean getAdjustState() { return info("getAdjustState"); }

    @Implementation protected boolean isAdjustType() { return info("isAdjustType"); }

    /** No piano has answered the vendor handshake here, so the device counts as not validated. */
    @Implementation protected boolean isValidated() { return info("isValidated"); }

    @Implementation protected boolean getDevEffectInfo(DeviceInfo.EffectInfo i) { return info("getDevEffectInfo"); }

    @Implementation protected boolean getDevTemposInfo(DeviceInfo.TemposInfo i) { return info("getDevTemposInfo"); }

    @Implementation protected boolean getDevSustainInfo(DeviceInfo.SustainInfo i) { return info("getDevSustainInfo"); }

    @Implementation protected boolean getDevKeyboardInfo(DeviceInfo.KeyboardInfo i) { return info("getDevKeyboardInfo"); }

    @Implementation protected boolean getDevFeatureInfo(DeviceInfo.FeatureInfo i) { return info("getDevFeatureInfo"); }

    @Implementation protected boolean getDevStaticInfo(DeviceInfo.StaticInfo i) { return info("getDevStaticInfo"); }

    @Implementation protected boolean getDevVolumeInfo(DeviceInfo.DeviceVolumeInfo i) { return info("getDevVolumeInfo"); }
}
