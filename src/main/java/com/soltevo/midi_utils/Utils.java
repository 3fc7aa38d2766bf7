/*
 * Converts between MIDI ticks and milliseconds, and between bpm and a three-byte big-endian tempo;
 * a zero or null argument yields 0, or null from bpmToMpp.
 */
package com.soltevo.midi_utils;

public final class Utils {

    static public long ticksToMs(long deltaTick, long bpm, long ppq, long bpmArray) {
        if (bpmArray == 0 || ppq == 0 || bpm == 0 || deltaTick == 0)
            return 0;

        // Example: 480 ticks with bpmArray 4, bpm 120 and ppq 480 gives 480*4*15000/57600 = 500
        // ms, truncated toward zero.
        return (long) (deltaTick * bpmArray * 15000.0 / (bpm * ppq));
    }

    static public long msToTicks(long mStamp, long bpm, long ppq, long bpmArray) {
        if (bpmArray == 0 || ppq == 0 || bpm == 0 || mStamp == 0)
            return 0;

        return (long) (mStamp * bpm * ppq / (15000.0 * bpmArray));
    }

    static public long mppToBpm(int[] mpp, long ppq) {
        if (mpp == null || ppq == 0)
            return 0;

        double mPerMinute = 60000000.0;
        // Bytes {0x07, 0xA1, 0x20} pack to 500000, so ppq 4 gives 60000000/500000*1 + 0.5 = 120.5,
        // cast down to 120.
        return (long) (mPerMinute / (mpp[0] << 16 | mpp[1] << 8 | mpp[2]) * (ppq / 4.0) + 0.5);
    }

    static public int[] bpmToMpp(long bpm, long ppq) {
        if (bpm == 0 || ppq == 0)
            return null;

        long a = (long) ((60 * 1000 * 1000.0 * ppq) / 4.0 / bpm);
        return new int[] {(int) ((a >> 16) & 0xff),
                          (int) ((a >>  8) & 0xff),
                          (int) (a & 0xff)};
    }
}
