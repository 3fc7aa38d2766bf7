/*
 * Wraps a native MIDI file object from the midi-utils library, held as an opaque handle. Files
 * come only from the three static factories, which return null when the native side gives back a
 * zero handle, so a non-null MidiFile starts with a live handle. Reading, editing (ticks per
 * quarter, appending events) and saving all pass that handle to native code. release frees the
 * handle and zeroes the field, after which the other methods send a zero handle.
 */
package com.soltevo.midi_utils;

public class MidiFile {
    /**
     * 2 MiB: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    public static final int FILE_SIZE_LIMIT = 2 * 1024 * 1024;
    /**
     * Zero stands for no native object, both when a factory fails and after release.
     */
    private static final long NULL_HANDLE = 0;

    static {
        System.loadLibrary("midi-utils");
    }

    //
    // Private native methods
    //
    private static native long nativeCreateEmptyFile();
    private static native long nativeReadFromFile(String path);
    private static native long nativeReadFromData(byte[] data);
    private static native int nativeGetTPQ(long handle);
    private static native int nativeSetTPQ(long handle, int tpq);
    private static native int nativeGetTrackNumber(long handle);
    private static native MidiEvent[] nativeGetTrack(long handle, int trackNo);
    private static native long nativeGetAllEventsCount(long handle);
    private static native int nativeAppendEvent(long handle, byte[] data, int track, int tick);
    private static native int nativeSave(long handle, String path);
    private static native int nativeLoad(long handle, byte[] data);
    private static native void nativeRelease(long handle);

    // Fields
    private long nativeHandle = NULL_HANDLE;

    /**
     * Private so that instances exist only with a handle a factory has checked.
     */
    private MidiFile(long handle) {
        nativeHandle = handle;
    }

    public static MidiFile createEmptyFileForWrite() {
        long handle = nativeCreateEmptyFile();
        if (handle == NULL_HANDLE) {
            return null;
        }
        return new MidiFile(handle);
    }

    public static MidiFile readFromData(byte[] data) {
        long handle = nativeReadFromData(data);
        if (handle == NULL_HANDLE) {
            return null;
        }
        return new MidiFile(handle);
    }

    public static MidiFile readFromFile(String path) {
        long handle = nativeReadFromFile(path);
        if (handle == NULL_HANDLE) {
            return null;
        }
        return new MidiFile(handle);
    }

    public int appendEvent(MidiEvent event) {
        // Passes the event's byte array, track and tick as they are; the cursor inside the event
        // plays no part.
        return nativeAppendEvent(nativeHandle, event.data, event.track, event.tick);
    }

    public long getAllEventsCount() {
        return nativeGetAllEventsCount(nativeHandle);
    }

    public int getTPQ() {
        return nativeGetTPQ(nativeHandle);
    }

    public MidiEvent[] getTrack(int trackNo) {
        return nativeGetTrack(nativeHandle, trackNo);
    }

    public int getTrackNumber() {
        return nativeGetTrackNumber(nativeHandle);
    }

    public int load(byte[] data) {
        return nativeLoad(nativeHandle, data);
    }

    public void release() {
        // Zeroing after the native call keeps the object from holding a freed handle, so a second
        // release passes zero.
        nativeRelease(nativeHandle);
        nativeHandle = NULL_HANDLE;
    }

    public int save(String path) {
        return nativeSave(nativeHandle, path);
    }

    public int setTPQ(int tpq) {
        return nativeSetTPQ(nativeHandle, tpq);
    }
}
