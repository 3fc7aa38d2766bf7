package com.zenverio.smartpiano.timbresettings;

import com.zenverio.smartpiano.timbresettings.model.KeyboardSettingInfo;
import com.zenverio.smartpiano.timbresettings.model.TimbreCategory;
import com.soltevo.midicore.DeviceInfo;

import java.io.IOException;
import java.util.List;

/**
 * Converts device keyboard info into KeyboardSettingInfo. Right1 maps to major, right2 to
 * cascading and left to minor.
 */
public class KeyboardInfoParser {
    /**
     * Throws IOException because the timbre catalogue is parsed on every call.
     */
    public static KeyboardSettingInfo parse(DeviceInfo.KeyboardInfo infoParam) throws IOException {
        KeyboardSettingInfo info = new KeyboardSettingInfo();
        // layer status
        info.majorLayerEnable = infoParam.right1ToneSwitch ? 1 : 0;
        // Boolean switches are stored as 1 or 0.
        info.majorCascadingLayerEnable = infoParam.right2ToneSwitch ? 1 : 0;
        info.minorLayerEnable = infoParam.leftToneSwitch ? 1 : 0;

        // layer volume
        info.majorLayerVolume = infoParam.right1ToneVolumn;
        info.majorCascadingLayerVolume = infoParam.right2ToneVolumn;
        info.minorLayerVolume = infoParam.leftToneVolumn;

        // get instruments from tone info
        List<TimbreCategory> categories = TimbreParser.parse();
        // Looks up each layer instrument by its MSB, LSB and program number in the parsed
        // catalogue.
        info.majorLayerInstrument = TimbreParser.findInstrument(categories,
                infoParam.right1ToneInfo.MSB, infoParam.right1ToneInfo.LSB, infoParam.right1ToneInfo.PROGRAM);
        info.majorCascadingLayerInstrument = TimbreParser.findInstrument(categories,
                infoParam.right2ToneInfo.MSB, infoParam.right2ToneInfo.LSB, infoParam.right2ToneInfo.PROGRAM);
        info.minorLayerInstrument = TimbreParser.findInstrument(categories,
                infoParam.leftToneInfo.MSB, infoParam.leftToneInfo.LSB, infoParam.leftToneInfo.PROGRAM);
        info.dividePoint = infoParam.separationPoint;
        info.dynamicsCurveType = infoParam.powerCurveType;
        info.dynamicsResponseEnable = infoParam.powerResponseSwitch ? 1 : 0;
        info.dynamicsConstantValue = infoParam.powerValue;
        info.transposition = infoParam.movePitch;
        // keyboardMute is copied as-is, unlike the other switches, which become 1 or 0.
        info.keyboardMute = infoParam.keyboardMuteSwitch;
        info.toneBrightnessLevel = infoParam.toneBrightnessLevel;
        return info;
    }
}
