/*
 * Holds one MIDI message's bytes with its time stamp and the delay, in milliseconds, that the
 * queue player waits before sending it.
 */
package com.soltevo.webmidi.midi.queue;

public class MidiEvent {
    private long timeStamp;
    private byte[] data;
    private long delta;

    public MidiEvent(byte[] data, long timeStamp, long delta) {
        this.timeStamp = timeStamp;
        // The bytes are copied, so later changes to the caller's array do not alter the queued
        // message.
        this.data = data.clone();
        this.delta = delta;
    }


    public byte[] getData() {
        return data;
    }

    public long getDelta() {
        return delta;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
