/*
 * Holds integer codes for device classes, setting options, pedals, light colours, connection
 * states, events and commands, plus two enums that carry an explicit value. Event and Command are
 * separate numbering spaces, so the same action has different numbers in each, and an int alone
 * does not show which space it belongs to.
 */
package com.soltevo.midicore;

public final class Constants {

    /**
     * All thirteen codes are distinct but not in order: SND is 0x79, and TOPP (0x28) is declared
     * after TOC (0x29), so do not assume a contiguous range.
     */
    public static final class DeviceClass {
        public static final int TOP  = 0x21;
        public static final int TOK  = 0x22;
        public static final int TAP  = 0x23;
        public static final int TON  = 0x24;
        public static final int TOL  = 0x25;
        public static final int TOM  = 0x26;
        public static final int T98A1= 0x27;
        public static final int SND  = 0x79;
        public static final int TOC  = 0x29;
        public static final int TOPP = 0x28;

        public static final int TOQC = 0x31;
        public static final int TOSE = 0x32;

        public static final int TOP3 = 0x30;
    }

    /**
     * These are option codes 0–2, not durations: ONE_HOUR is 2, not 60.
     */
    public static final class AutoShutdownTime{
        public static final int NEVER = 0;
        public static final int HALF_HOUR = 1;
        public static final int ONE_HOUR = 2;
    }

    /**
     * Indices 0–2 of the three tone parts; PianoToneDSPType names the same parts but carries 6–8
     * in value.
     */
    public static final class PianoTone {
        public static final int RIGHT1 = 0;
        public static final int RIGHT2 = 1;
        public static final int LEFT = 2;
    }

    /**
     * The values equal the MIDI control-change numbers for the soft (0x43), sostenuto (0x42) and
     * damper (0x40) pedals.
     */
    public static final class Pedal {
        public static final int LEFT = 0x43;
        public static final int MIDDLE = 0x42;
        public static final int RIGHT = 0x40;
    }

    /**
     * PURPLE's 0x3 is RED | BLUE (0x1 | 0x2).
     */
    public static final class LightColor {
        public static final int RED    = 0x1;
        public static final int BLUE   = 0x2;
        public static final int PURPLE = 0x3;
    }

    /**
     * The code lives in value, not ordinal(): LEFT.ordinal() is 2, the same as PianoTone.LEFT,
     * while LEFT.value is 8.
     */
    public enum PianoToneDSPType {
        RIGHT1(6),
        RIGHT2(7),
        LEFT(8);

        public int value;

        PianoToneDSPType(int value) {
            this.value = value;
        }
    }

    /**
     * Here value matches ordinal() for every constant, but only value stays fixed if constants are
     * reordered or inserted.
     */
    public enum SensibilityMode {
        LOW(0),
        STANDARD(1),
        HIGH(2);

        public int value;

        SensibilityMode(int value) {
            this.value = value;
        }
    }

    /**
     * Event.DEV_DISCONNECT through DEV_TIMEOUT repeat these four values, so 100–103 means the same
     * under either class.
     */
    public static final class ConnectState {
        public final static int DISCONNECT = 100;
        public final static int CONNECTING = 101;
        public final static int CONNECTED  = 102;
        public final static int TIMEOUT    = 103;
    }

    /**
     * Ids 0–18 are contiguous and stay clear of the 100–103 connection block, so both groups fit
     * one int without clashing.
     */
    public static final class Event {
        public static final int NONE                     = 0;
        public static final int FINISH_CONNECT_DEVICE    = 1;
        public static final int GET_DEV_STATIC_INFO      = 2;
        public static final int GET_DEV_KEYBOARD_INFO    = 3;
        public static final int GET_DEV_AUTO_SHUTDOWN_TIME = 4;
        public static final int GET_DEV_EFFECT_INFO      = 5;
        public static final int GET_DEV_TEMPOS_INFO      = 6;

        /**
         * Event numbering differs from Command numbering: a key press is event 7 here but command
         * 13.
         */
        public static final int PRESS_KEY                = 7;
        public static final int RELEASE_KEY              = 8;
        public static final int PRESS_PEDAL              = 9;
        public static final int RELEASE_PEDAL            = 10;

        public static final int GET_DEV_FEATURE_INFO     = 11;
        public static final int GET_DEV_MIN_PITCH        = 12;
        public static final int GET_DEV_VOLUME_INFO      = 13;
        public static final int ADJUST_LITE_FINISHED     = 14;
        public static final int GET_SENSIBILITY_MODE     = 15;
        public static final int GET_ADJUST_STATE         = 16;
        public static final int NOTE_EVENT_WITH_TIME     = 17;
        public static final int GET_PANEL_SUSTAIN        = 18;

        public final static int DEV_DISCONNECT = 100;
        public final static int DEV_CONNECTING = 101;
        public final static int DEV_CONNECTED  = 102;
        public final static int DEV_TIMEOUT    = 103;
    }

    /**
     * Ids run from 0 to 56 with no gaps or repeats, so a new command would take 57.
     */
    public final static class Command {
        /**
         * CONNECT and DISCONNECT are 0 and 1 here, while ConnectState.DISCONNECT is 100, so
         * command ids and state values must not be compared with each other.
         */
        public static final int CONNECT                  = 0;
        public static final int DISCONNECT               = 1;
        public static final int QUERY_DEV_STATIC_INFO    = 2;
        public static final int QUERY_DEV_MIN_PITCH      = 3;
        public static final int QUERY_DEV_FEATURE_INFO   = 4;
        public static final int QUERY_DEV_KEYBOARD_INFO  = 5;
        public static final int QUERY_DEV_AUTO_SHUTDOWN_TIME = 6;
        public static final int QUERY_DEV_EFFECT_INFO    = 7;
        public static final int QUERY_DEV_TEMPOS_INFO    = 8;
        public static final int TURN_ON_LIGHT            = 9;
        public static final int TURN_OFF_LIGHT           = 10;
        public static final int TURN_ON_ALL_LIGHTS       = 11;
        public static final int TURN_OFF_ALL_LIGHTS      = 12;

        public static final int PRESS_KEY                = 13;
        public static final int RELEASE_KEY              = 14;

        public static final int SET_PEDAL_ON             = 15;
        public static final int SET_PEDAL_OFF            = 16;
        public static final int SET_TONE_VOLUME          = 17;

        public static final int SET_TONE_SWITCH          = 18;

        public static final int SET_SEPARATOR            = 19;

        public static final int SET_GLOBAL_EFFECT        = 20;

        public static final int SET_POWER_RESPONSE       = 21;

        public static final int SET_POWER_VALUE          = 22;

        public static final int SET_REVERB_DEPTH         = 23;

        public static final int SET_CHORUS_DEPTH         = 24;

        public static final int SET_MOVE_PITCH           = 25;

        public static final int SET_TONE_SELECT          = 26;

        public static final int SWITCH_PIANO_SOUND       = 27;

        public static final int SET_AUTO_SHUTDOWN_TIME   = 28;
        public static final int SET_POWER_CURVE          = 29;
        public static final int SET_REVERB_TYPE          = 30;
        public static final int SET_CHORUS_TYPE          = 31;

        public static final int PAUSE                    = 32;
        public static final int RESET_TONE               = 33;
        public static final int TURN_OFF_ALL_SOUND       = 34;
        public static final int TURN_OFF_ALL_CONTROLLERS = 35;

        public static final int SET_MIDI_VOLUME          = 36;

        public static final int TURN_ON_ALL_CACHED_LIGHTS= 37;

        public static final int QUERY_DEV_VOLUME_INFO    = 38;

        public static final int SET_MIC_IN_VOLUME        = 39;

        public static final int SAVE_THRESHOLD_VALUE     = 40;

        public static final int SET_SENSIBILITY_MODE     = 41;

        public static final int QUERY_SENSIBILITY_MODE   = 42;

        public static final int START_ADJUST_LITE        = 43;

        public static final int CANCEL_ADJUST_LITE       = 44;

        public static final int QUERY_ADJUST_STATE       = 45;

        public static final int RESET_ADJUST_STATE       = 46;

        public static final int SET_MIC_EFFECT_TYPE      = 47;

        public static final int QUERY_CLASSICAL_TYPE     = 48;

        public static final int SET_CLASSICAL_TYPE       = 49;

        public static final int SET_TONE_DSP_EFFECT      = 50;

        public static final int QUERY_TWO_PIANOS_STATE   = 51;
        public static final int SET_TWO_PIANOS_STATE     = 52;

        public static final int SET_TONE_BRIGHTNESS      = 53;

        public static final int SET_EQ                   = 54;

        public static final int QUERY_PANEL_SUSTAIN      = 55;

        public static final int SET_PANEL_SUSTAIN        = 56;
    }
}
