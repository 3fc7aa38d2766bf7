/*
 * Plain mutable holder of one keyboard's sound settings. Each of three layers (major, major
 * cascading, minor) has an enable flag, a volume and an instrument; there are also split point,
 * dynamics, transposition, mute and brightness values. The three name getters turn a layer's
 * instrument into display text through LocalizedName, so callers need not check for null.
 */
package com.zenverio.smartpiano.timbresettings.model;

public class KeyboardSettingInfo {
    /**
     * Enable flags are held as ints, and nothing here limits their values.
     */
    public int majorLayerEnable;
    public int majorCascadingLayerEnable;
    public int minorLayerEnable;

    public int majorLayerVolume;
    public int majorCascadingLayerVolume;
    public int minorLayerVolume;

    public Instrument majorLayerInstrument;
    public Instrument majorCascadingLayerInstrument;
    public Instrument minorLayerInstrument;

    public int dividePoint;
    public int dynamicsCurveType;
    public int dynamicsResponseEnable;

    public int dynamicsConstantValue;
    public int transposition;
    public boolean keyboardMute;
    public int toneBrightnessLevel;

    /**
     * Returns the cascading layer instrument's name in the default locale's language, or an empty
     * string when no instrument is set. The two getters below follow the same rule for their
     * layers.
     */
    public String getMajorCascadingLayerName() {
        if (majorCascadingLayerInstrument != null) {
            return majorCascadingLayerInstrument.getLocalizedName();
        }
        return "";
    }

    public String getMajorLayerName() {
        if (majorLayerInstrument != null) {
            return majorLayerInstrument.getLocalizedName();
        }
        return "";
    }

    public String getMinorLayerName() {
        if (minorLayerInstrument != null) {
            return minorLayerInstrument.getLocalizedName();
        }
        return "";
    }

    /**
     * Lists every field; each instrument prints through Instrument.toString, or as null.
     */
    @Override
    public String toString() {
        return "KeyboardSettingInfo{" +
                "majorLayerEnable=" + majorLayerEnable +
                ", majorCascadingLayerEnable=" + majorCascadingLayerEnable +
                ", minorLayerEnable=" + minorLayerEnable +
                ", majorLayerVolume=" + majorLayerVolume +
                ", majorCascadingLayerVolume=" + majorCascadingLayerVolume +
                ", minorLayerVolume=" + minorLayerVolume +
                ", majorLayerInstrument=" + majorLayerInstrument +
                ", majorCascadingLayerInstrument=" + majorCascadingLayerInstrument +
                ", minorLayerInstrument=" + minorLayerInstrument +
                ", dividePoint=" + dividePoint +
                ", dynamicsCurveType=" + dynamicsCurveType +
                ", dynamicsResponseEnable=" + dynamicsResponseEnable +
                ", dynamicsConstantValue=" + dynamicsConstantValue +
                ", transposition=" + transposition +
                ", keyboardMute=" + keyboardMute +
                ", toneBrightnessLevel=" + toneBrightnessLevel +
                '}';
    }
}
