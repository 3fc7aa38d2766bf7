/*
 * Converts a device's raw KeyboardInfo into the app's KeyboardSettingInfo model. right1 maps to
 * the major layer, right2 to the major cascading layer and left to the minor layer. Boolean
 * switches become 1 or 0 ints, except keyboardMute, which is copied as is.
 */
package com.zenverio.smartpiano.timbresettings;

import com.zenverio.smartpiano.timbresettings.model.KeyboardSettingInfo;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;
import com.soltevo.midicore.DeviceInfo;

import java.io.IOException;
import java.util.List;

public class KeyboardInfoParser {
    /**
     * Builds a new KeyboardSettingInfo on each call. The timbre category list is parsed again
     * every time, and it is used to resolve each layer's MSB, LSB and PROGRAM triple into an
     * Instrument.
     */
    public static KeyboardSettingInfo parse(DeviceInfo.KeyboardInfo keyboardInfo) throws IOException {
        KeyboardSettingInfo info = new KeyboardSettingInfo();
        // layer status
        info.majorLayerEnable = keyboardInfo.right1ToneSwitch ? 1 : 0;
        // For example, right2ToneSwitch true gives majorCascadingLayerEnable 1, and false gives 0.
        info.majorCascadingLayerEnable = keyboardInfo.right2ToneSwitch ? 1 : 0;
        info.minorLayerEnable = keyboardInfo.leftToneSwitch ? 1 : 0;

        // layer volume
        info.majorLayerVolume = keyboardInfo.right1ToneVolumn;
        info.majorCascadingLayerVolume = keyboardInfo.right2ToneVolumn;
        info.minorLayerVolume = keyboardInfo.leftToneVolumn;

        // get instruments from tone info
        List<TimbreCategory> categories = TimbreParser.parse();
        // findInstrument looks up each layer's instrument in the freshly parsed categories by bank
        // MSB, bank LSB and program number.
        info.majorLayerInstrument = TimbreParser.findInstrument(categories,
                keyboardInfo.right1ToneInfo.MSB, keyboardInfo.right1ToneInfo.LSB, keyboardInfo.right1ToneInfo.PROGRAM);
        info.majorCascadingLayerInstrument = TimbreParser.findInstrument(categories,
                keyboardInfo.right2ToneInfo.MSB, keyboardInfo.right2ToneInfo.LSB, keyboardInfo.right2ToneInfo.PROGRAM);
        info.minorLayerInstrument = TimbreParser.findInstrument(categories,
                keyboardInfo.leftToneInfo.MSB, keyboardInfo.leftToneInfo.LSB, keyboardInfo.leftToneInfo.PROGRAM);
        // The remaining settings (split point, dynamics curve and value, transposition and
        // brightness) are copied straight from the device fields. powerResponseSwitch alone is
        // turned into a 1 or 0 flag.
        info.dividePoint = keyboardInfo.separationPoint;
        info.dynamicsCurveType = keyboardInfo.powerCurveType;
        info.dynamicsResponseEnable = keyboardInfo.powerResponseSwitch ? 1 : 0;
        info.dynamicsConstantValue = keyboardInfo.powerValue;
        info.transposition = keyboardInfo.movePitch;
        info.keyboardMute = keyboardInfo.keyboardMuteSwitch;
        info.toneBrightnessLevel = keyboardInfo.toneBrightnessLevel;
        return info;
    }
}
