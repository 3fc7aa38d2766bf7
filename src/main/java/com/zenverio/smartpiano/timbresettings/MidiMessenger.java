/*
 * Keeps a local mirror of the connected piano's settings and pushes changes to it: most setters
 * first send the command through MidiDevice and then write the same value into the mirror, so the
 * getters answer without asking the piano again. Keyboard values sit in keyboardInfo, filled by
 * parsing the piano's keyboard report; effect values sit in effectInfo, which getDevEffectInfo
 * refills from the device on each read; sustain sits in sustainInfo. reset drops what the piano
 * reported. All state is static and shared by every caller.
 */
package com.zenverio.smartpiano.timbresettings;

import android.util.Log;

import app.MidiDeviceMgr;

import com.soltevo.midicore.Constants;
import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;
import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.model.KeyboardSettingInfo;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;

import java.io.IOException;

/**
 * The timbre settings' link to the piano: each change goes out through MidiDevice as its
 * Constants.Command, and what the piano reported (keyboard, effect and sustain info) is kept here
 * and updated by each change sent. Layers: major = right 1, cascading = right 2, minor = left.
 */
public class MidiMessenger {

    private static final String TAG = "MidiMessenger";

    /** The transposition bar is bipolar: its raw progress is the semitone shift plus this. */
    private static final int TRANSPOSITION_RANGE = 12;

    /**
     * Volatile covers only the reference: parsing and reset swap in a whole new object, while the
     * setters change fields of the current one in place.
     */
    private static volatile KeyboardSettingInfo keyboardInfo = new KeyboardSettingInfo();
    /**
     * True only after a successful parse since the last reset; failed queries leave it as it was.
     */
    private static volatile boolean keyboardInfoRead;
    /**
     * Passed to the device to be filled in place, so callers holding the returned object see later
     * refreshes.
     */
    private static volatile DeviceInfo.EffectInfo effectInfo = new DeviceInfo.EffectInfo();
    /**
     * Final and never replaced, not even by reset; isPanelSustainOn refills it from the device on
     * each read.
     */
    private static final DeviceInfo.SustainInfo sustainInfo = new DeviceInfo.SustainInfo();

    /** The category last picked per layer in the instrument list (UI memory only). */
    private static TimbreCategory majorCategory;
    private static TimbreCategory cascadingCategory;
    private static TimbreCategory minorCategory;

    /**
     * Looked up on every call, so no device reference is kept across reconnects.
     */
    private static MidiDevice device() {
        return MidiDevice.getInstance();
    }

    /** The piano went away: nothing it reported holds any more. */
    static void reset() {
        keyboardInfo = new KeyboardSettingInfo();
        keyboardInfoRead = false;
        effectInfo = new DeviceInfo.EffectInfo();
        // The remembered categories are cleared along with the reported values; sustainInfo is
        // left alone.
        majorCategory = cascadingCategory = minorCategory = null;
    }

    // region what the piano reported

    /** The piano's answer to QUERY_DEV_KEYBOARD_INFO has arrived (event GET_DEV_KEYBOARD_INFO). */
    public static void queryKeyboardSettingInfo() {
        // The three tone slots must exist before the call, since the device fills this object
        // rather than returning a new one.
        DeviceInfo.KeyboardInfo info = new DeviceInfo.KeyboardInfo();
        info.right1ToneInfo = new DeviceInfo.KeyboardInfo.ToneInfo();
        info.right2ToneInfo = new DeviceInfo.KeyboardInfo.ToneInfo();
        info.leftToneInfo = new DeviceInfo.KeyboardInfo.ToneInfo();
        // On failure the previous keyboardInfo and flag stay as they were.
        if (!device().getDevKeyboardInfo(info)) {
            Log.w(TAG, "no keyboard info from the piano");
            return;
        }
        try {
            keyboardInfo = KeyboardInfoParser.parse(info);
            // Set only after the new object is in place, so a reader that sees the flag true also
            // sees the parsed info.
            keyboardInfoRead = true;
        } catch (IOException | RuntimeException e) {
            // A parse failure keeps the old mirror and leaves the flag unset.
            Log.e(TAG, "keyboard info not parsed", e);
        }
    }

    public static boolean isKeyboardInfoValidate() {
        return keyboardInfoRead;
    }

    /** Asks the piano for its effect settings and keeps what it holds now. */
    public static void queryDevEffectInfo() {
        // The query only asks; the copy made right after holds whatever the device has at that
        // moment, and later getDevEffectInfo calls pick up the answer.
        device().queryDevEffectInfo();
        device().getDevEffectInfo(effectInfo);
    }

    /** The effect settings, refreshed from the piano when it answers; never null. */
    public static DeviceInfo.EffectInfo getDevEffectInfo() {
        // Every call copies the device's current values into the same object before returning it.
        device().getDevEffectInfo(effectInfo);
        return effectInfo;
    }

    // endregion

    // region layer modes

    private static void enableLayers(boolean major, boolean cascading, boolean minor) {
        // Each layer is switched on its own: right 1 is major, right 2 cascading, left minor.
        device().setToneSwitch(Constants.PianoTone.RIGHT1, major);
        device().setToneSwitch(Constants.PianoTone.RIGHT2, cascading);
        device().setToneSwitch(Constants.PianoTone.LEFT, minor);
        // Read once into a local, so all three flags land in the same object even if the mirror is
        // replaced meanwhile.
        KeyboardSettingInfo info = keyboardInfo;
        // The mirror stores the switches as 1 or 0.
        info.majorLayerEnable = major ? 1 : 0;
        info.majorCascadingLayerEnable = cascading ? 1 : 0;
        info.minorLayerEnable = minor ? 1 : 0;
    }

    public static void enableSingleToneSetting() {
        // Single: right 1 only.
        enableLayers(true, false, false);
    }

    public static void enableDivideToneSetting() {
        // Divide: right 1 and left.
        enableLayers(true, false, true);
    }

    public static void enableCascadingToneSetting() {
        // Cascading: right 1 and right 2.
        enableLayers(true, true, false);
    }

    public static void enableDivideCascadingToneSetting() {
        // Divide plus cascading: all three layers.
        enableLayers(true, true, true);
    }

    /** Two players: the keyboard split into a right and a left part. */
    public static void enableTwoPianosSetting() {
        // Sends the same layers as divide; the two-piano state itself is switched with
        // setTwoPianoStatus.
        enableLayers(true, false, true);
    }

    public static boolean getTwoPianoStatus() {
        // Read from the device each time; the two-piano state has no mirror here.
        return device().getTwoPianoState();
    }

    public static void setTwoPianoStatus(boolean on) {
        // Sent as 1 for on and 0 for off; nothing is stored locally.
        device().setTwoPianosState(on ? 1 : 0);
    }

    // endregion

    // region split point (a note number)

    public static int getDividePoint() {
        // The note number from the last report or the last setKeyboardDividePoint.
        return keyboardInfo.dividePoint;
    }

    public static void setKeyboardDividePoint(int note) {
        device().setSeparator(note);
        keyboardInfo.dividePoint = note;
    }

    // endregion

    // region layer tones, volumes and DSP effects

    public static Instrument getMajorLayerTone() {
        return keyboardInfo.majorLayerInstrument;
    }

    public static Instrument getMajorCascadingLayerTone() {
        return keyboardInfo.majorCascadingLayerInstrument;
    }

    public static Instrument getMinorLayerTone() {
        return keyboardInfo.minorLayerInstrument;
    }

    private static void selectTone(int layer, Instrument instrument) {
        // The instrument must not be null; its bank MSB, bank LSB and program number select the
        // tone.
        device().setToneSelect(layer, instrument.bankMsb, instrument.bankLsb, instrument.program);
    }

    public static void setMajorLayerTone(Instrument instrument) {
        selectTone(Constants.PianoTone.RIGHT1, instrument);
        // The mirror keeps the very object passed in, which the matching getter returns.
        keyboardInfo.majorLayerInstrument = instrument;
    }

    public static void setMajorCascadingLayerTone(Instrument instrument) {
        selectTone(Constants.PianoTone.RIGHT2, instrument);
        keyboardInfo.majorCascadingLayerInstrument = instrument;
    }

    public static void setMinorLayerTone(Instrument instrument) {
        selectTone(Constants.PianoTone.LEFT, instrument);
        keyboardInfo.minorLayerInstrument = instrument;
    }

    public static String getMajorInstrumentLocaleName() {
        // The name is built by KeyboardSettingInfo from the mirrored instrument, so it follows the
        // last set or reported tone.
        return keyboardInfo.getMajorLayerName();
    }

    public static String getMajorCascadingInstrumentLocaleName() {
        return keyboardInfo.getMajorCascadingLayerName();
    }

    public static String getMinorInstrumentLocaleName() {
        return keyboardInfo.getMinorLayerName();
    }

    public static int getMajorLayerVolume() {
        return keyboardInfo.majorLayerVolume;
    }

    public static int getMajorCascadingLayerVolume() {
        return keyboardInfo.majorCascadingLayerVolume;
    }

    public static int getMinorLayerVolume() {
        return keyboardInfo.minorLayerVolume;
    }

    public static void setMajorLayerVolume(int volume) {
        device().setToneVolume(Constants.PianoTone.RIGHT1, volume);
        keyboardInfo.majorLayerVolume = volume;
    }

    public static void setMajorCascadingLayerVolume(int volume) {
        device().setToneVolume(Constants.PianoTone.RIGHT2, volume);
        keyboardInfo.majorCascadingLayerVolume = volume;
    }

    public static void setMinorLayerVolume(int volume) {
        device().setToneVolume(Constants.PianoTone.LEFT, volume);
        keyboardInfo.minorLayerVolume = volume;
    }

    public static int getMajorLayerDSPType() {
        // Goes through getDevEffectInfo, so each read refreshes the effect values from the device
        // first.
        return getDevEffectInfo().dspTypeRight1;
    }

    public static int getMajorCascadingLayerDSPType() {
        return getDevEffectInfo().dspTypeRight2;
    }

    public static int getMinorLayerDSPType() {
        return getDevEffectInfo().dspTypeLeft;
    }

    public static void setMajorLayerDSPType(int type) {
        // DSP targets use the PianoToneDSPType values, not the PianoTone layer constants used for
        // tones and volumes.
        device().setToneDspEffect(Constants.PianoToneDSPType.RIGHT1.value, type);
        effectInfo.dspTypeRight1 = type;
    }

    public static void setMajorCascadingLayerDSPType(int type) {
        device().setToneDspEffect(Constants.PianoToneDSPType.RIGHT2.value, type);
        effectInfo.dspTypeRight2 = type;
    }

    public static void setMinorLayerDSPType(int type) {
        device().setToneDspEffect(Constants.PianoToneDSPType.LEFT.value, type);
        effectInfo.dspTypeLeft = type;
    }

    public static TimbreCategory getMajorTimbreCategory() {
        // Categories are never sent to the piano; null before one is picked and after reset.
        return majorCategory;
    }

    public static TimbreCategory getCascadingTimbreCategory() {
        return cascadingCategory;
    }

    public static TimbreCategory getMinorTimbreCategory() {
        return minorCategory;
    }

    public static void setMajorTimbreCategory(TimbreCategory category) {
        majorCategory = category;
    }

    public static void setCascadingTimbreCategory(TimbreCategory category) {
        cascadingCategory = category;
    }

    public static void setMinorTimbreCategory(TimbreCategory category) {
        minorCategory = category;
    }

    // endregion

    // region keyboard: lights, dynamics, transposition, brightness, mute

    public static void turnAllLightOff() {
        // Goes through MidiDeviceMgr instead of MidiDevice, and nothing is mirrored.
        MidiDeviceMgr.turnOffAllLights();
    }

    public static boolean isDynamicsResponseEnable() {
        // True only when the stored value is exactly 1.
        return keyboardInfo.dynamicsResponseEnable == 1;
    }

    public static void enableDynamicsResponse(boolean enable) {
        device().setPowerResponse(enable);
        keyboardInfo.dynamicsResponseEnable = enable ? 1 : 0;
    }

    public static int getDynamicsCurveType() {
        return keyboardInfo.dynamicsCurveType;
    }

    public static void setDynamicsCurve(int type) {
        device().setPowerCurve(type);
        keyboardInfo.dynamicsCurveType = type;
    }

    public static int getDynamicsConstantValue() {
        return keyboardInfo.dynamicsConstantValue;
    }

    public static void setDynamicsConstantValue(int value) {
        device().setPowerValue(value);
        keyboardInfo.dynamicsConstantValue = value;
    }

    /** In the transposition bar's raw progress. */
    public static int getTransposition() {
        // A stored shift of -3 gives progress 9; a shift of 0 gives 12.
        return keyboardInfo.transposition + TRANSPOSITION_RANGE;
    }

    /** Takes the transposition bar's raw progress; the piano gets the signed semitone shift. */
    public static void setTransposition(int progress) {
        // Progress 15 sends +3 semitones; progress 0 sends -12.
        int semitones = progress - TRANSPOSITION_RANGE;
        device().setMovePitch(semitones);
        keyboardInfo.transposition = semitones;
    }

    public static int getToneBrightness() {
        return keyboardInfo.toneBrightnessLevel;
    }

    public static void setToneBrightness(int level) {
        device().setToneBrightness(level);
        keyboardInfo.toneBrightnessLevel = level;
    }

    public static boolean isKeyboardMute() {
        return keyboardInfo.keyboardMute;
    }

    public static void enableKeyboardSilentMode(boolean mute) {
        // The mute flag is sent as given and mirrored unchanged.
        device().switchPianoSound(mute);
        keyboardInfo.keyboardMute = mute;
    }

    // endregion

    // region sound effects

    public static boolean isPanelSustainOn() {
        // Refilled from the device on every call; any non-zero value counts as on.
        device().getDevSustainInfo(sustainInfo);
        return sustainInfo.panelSustain != 0;
    }

    public static void setPanelSustainOn(boolean on) {
        device().setPanelSustain(on);
        // The mirror stores 1 or 0, matching the test in isPanelSustainOn.
        sustainInfo.panelSustain = on ? 1 : 0;
    }

    public static void enableSoundEffect(boolean enable) {
        device().setGlobalEffect(enable);
        // Only the global switch is mirrored; chorus and reverb values are kept separately below.
        effectInfo.globalEffectSwitch = enable;
    }

    public static void setChorusType(int type) {
        device().setChorusType(type);
        effectInfo.chorusType = type;
    }

    public static void setChorusDepth(int depth) {
        device().setChorusDepth(depth);
        effectInfo.chorusDepth = depth;
    }

    public static void setReverberationType(int type) {
        device().setReverbType(type);
        effectInfo.reverberationType = type;
    }

    public static void setReverberationDepth(int depth) {
        device().setReverbDepth(depth);
        effectInfo.reverberationDepth = depth;
    }

    public static int getClassicalType() {
        // Read straight from the device; the classical type is not mirrored, so its setter stores
        // nothing.
        return device().getClassicalType();
    }

    public static void setClassicalType(int type) {
        device().setClassicalType(type);
    }

    public static int getSoundEqualizer() {
        // Refreshed through getDevEffectInfo, so the value is the device's, not only the last one
        // set.
        return getDevEffectInfo().eqType;
    }

    public static void setSoundEqualizer(int type) {
        device().setEq(type);
        effectInfo.eqType = type;
    }

    public static int getMicEffectType() {
        // Refreshed the same way as the equalizer before the mic type is read.
        return getDevEffectInfo().micType;
    }

    public static void setMicEffectType(int type) {
        device().setMicEffectType(type);
        effectInfo.micType = type;
    }

    // endregion
}
