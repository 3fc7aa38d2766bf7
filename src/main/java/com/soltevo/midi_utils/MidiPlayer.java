/*
 * Drives MIDI playback through a native player from the midi-utils library, kept as a handle that
 * either init method creates lazily and deinit frees. Each init needs a non-null listener, feeds
 * the data or file path to the native player, and keeps the listener only if that succeeds.
 * onEvent forwards an event code and any MidiEvent array to the listener when one is set.
 * Playback, seeking, tempo and position calls pass the current handle straight to native code.
 * process and seek accept either seconds as a double or milliseconds as a long, and convert the
 * milliseconds to seconds.
 */
package com.soltevo.midi_utils;

public class MidiPlayer {
    /**
     * Zero means no native player. deinit restores it, so a later init creates a fresh one.
     */
    private static long NULL_HANDLE = 0;

    public static final int DEFAULT_BEAT_UNIT = 4;
    public static final int DEFAULT_FIXED_TEMPO = 120;

    static {
        System.loadLibrary("midi-utils");
    }

    //
    // Private native function declare
    //
    private native long nativeCreateHandle();
    private static native void nativeReleaseHandle(long handle);
    private static native boolean nativeInitWithData(long handle, byte[] data);
    private static native boolean nativeInitWithFilePath(long handle, String path);
    private static native int nativePlay(long handle);
    private static native int nativePause(long handle);
    private static native int nativeStop(long handle);
    private static native int nativeSeek(long handle, double time);
    private static native int nativeProcess(long handle, double time);
    private static native int nativeSetTempo(long handle, int bpm, int beat_unit);
    private static native int nativeGetState(long handle);
    private static native int nativeGetBPM(long handle);
    private static native int nativeGetBeatUnit(long handle);
    private static native double nativeGetDuration(long handle);
    private static native double nativeGetCurrentTime(long handle);

    //
    // Event callback
    //
    private void onEvent(int event, MidiEvent[] events) {
        // Events are dropped while no listener is set, which includes after a failed init.
        if (eventListener != null) {
            eventListener.onEvent(this, event, events);
        }
    }

    private void initHandle() {
        // An existing handle is reused, so a second init works on the same native player instead
        // of creating another.
        if (nativeHandle == NULL_HANDLE) {
            nativeHandle = nativeCreateHandle();
        }
    }

    public void deinit() {
        if (nativeHandle != NULL_HANDLE) {
            nativeReleaseHandle(nativeHandle);
            nativeHandle = NULL_HANDLE;
        }
    }

    public int getBPM() {
        return nativeGetBPM(nativeHandle);
    }

    public int getBeatUnit() {
        return nativeGetBeatUnit(nativeHandle);
    }

    public double getCurrentTime() {
        return nativeGetCurrentTime(nativeHandle);
    }

    public double getDuration() {
        return nativeGetDuration(nativeHandle);
    }

    public int getState() {
        return nativeGetState(nativeHandle);
    }

    public boolean initWithData(byte[] data, MidiPlayerEventListener listner) {
        if (listner == null) {
            return false;
        }

        initHandle();
        boolean ret = nativeInitWithData(nativeHandle, data);
        // The old listener is cleared before the result is checked, so a failed re-init leaves no
        // listener even if one was set before.
        eventListener = null;
        if (ret) {
            eventListener = listner;
        }
        return ret;
    }

    public boolean initWithFilePath(String path, MidiPlayerEventListener listner) {
        if (listner == null) {
            return false;
        }

        initHandle();
        boolean ret = nativeInitWithFilePath(nativeHandle, path);
        eventListener = null;
        if (ret) {
            eventListener = listner;
        }
        return ret;
    }

    public int pause() {
        return nativePause(nativeHandle);
    }

    public int play() {
        return nativePlay(nativeHandle);
    }

    // time: time in seconds.
    public int process(double time) {
        return nativeProcess(nativeHandle, time);
    }

    public int seek(double position) {
        return nativeSeek(nativeHandle, position);
    }

    // time_ms: time in milliseconds.
    public int process(long time_ms) {
        // For example, 1500 ms becomes 1.5 s. Dividing by 1000.0 keeps the fraction that integer
        // division would drop.
        return nativeProcess(nativeHandle, time_ms / 1000.0);
    }

    public int seek(long position_ms) {
        // Same millisecond-to-second conversion as process; for example, 250 ms seeks to 0.25 s.
        return nativeSeek(nativeHandle, position_ms / 1000.0);
    }

    public int setTempo(int bpm, int beatUnit) {
        return nativeSetTempo(nativeHandle, bpm, beatUnit);
    }

    public int stop() {
        return nativeStop(nativeHandle);
    }

    //
    // Public nested classes.
    //
    public static final class State {
        /**
         * Constants for comparing with getState results.
         */
        public static final int PLAYING = 0;
        public static final int PAUSED = 1;
        public static final int STOPED = 2;
    }

    //
    // All events
    //
    public static final class Event {
        /**
         * Constants for comparing with the event code the listener receives.
         */
        public static final int PLAY = 0;
        public static final int PAUSE = 1;
        public static final int PROCESS = 2;
        public static final int STOP = 3;
        public static final int SEEK_BEGIN = 4;
        public static final int SEEK_END = 5;
    }

    //
    // Fields
    //
    private MidiPlayerEventListener eventListener = null;
    /**
     * Every control method uses this as it is, so calls before init or after deinit pass zero.
     */
    private long nativeHandle = NULL_HANDLE;
}
