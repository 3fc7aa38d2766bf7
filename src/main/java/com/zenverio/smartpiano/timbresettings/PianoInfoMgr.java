package com.zenverio.smartpiano.timbresettings;

import app.MidiDeviceMgr;

import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;
import com.zenverio.smartpiano.timbresettings.widget.Keyboard;

import java.util.List;

import org.cocos2dx.javascript.AppCfg;

/**
 * What the connected piano is: its class, its keyboard (white-key count and lowest note) and the
 * timbre catalogue of its class.
 */
public class PianoInfoMgr {

    /** Lowest note of the keyboard: a split point (note number) less this is a key index. */
    public static int dividePointBase = lowestNote(Keyboard.KEYBOARD_TYPE_52);

    private static volatile int pianoType;
    private static volatile int keyboardType = Keyboard.KEYBOARD_TYPE_52;
    private static volatile List<TimbreCategory> timbreCategories;

    private static int lowestNote(int keyboardType) {
        Keyboard keyboard = new Keyboard(AppCfg.getAppContext());
        keyboard.setKeyboardType(keyboardType);
        return keyboard.getDefaultPitch();
    }

    /** The piano's static info has been read. */
    public static void parsePianoInfo(DeviceInfo.StaticInfo info) {
        setPianoType(info.deviceClass);
        // A 61-key piano starts at C2 (36) and has 36 white keys; a full one starts at A0.
        keyboardType = MidiDevice.getInstance().getDevMinPitch() == 36
                ? Keyboard.KEYBOARD_TYPE_36 : Keyboard.KEYBOARD_TYPE_52;
        dividePointBase = lowestNote(keyboardType);
    }

    /** The piano went away. */
    public static void reset() {
        pianoType = 0;
        keyboardType = Keyboard.KEYBOARD_TYPE_52;
        dividePointBase = lowestNote(keyboardType);
        timbreCategories = null;
        MidiMessenger.reset();
    }

    /** The catalogue belongs to a class of piano, so another class drops it. */
    public static void setPianoType(int deviceClass) {
        if (deviceClass != pianoType) {
            timbreCategories = null;
        }
        pianoType = deviceClass;
    }

    public static boolean isTOP3() {
        return MidiDeviceMgr.isTOP3();
    }

    /** White keys: Keyboard.KEYBOARD_TYPE_52 or KEYBOARD_TYPE_36. */
    public static int getCurrentKeyboardType() {
        return keyboardType;
    }

    public static boolean hasTimbreCategories() {
        return timbreCategories != null;
    }

    public static List<TimbreCategory> getTimbreCategories() {
        return timbreCategories;
    }

    public static void setTimbreCategories(List<TimbreCategory> categories) {
        timbreCategories = categories;
    }
}
