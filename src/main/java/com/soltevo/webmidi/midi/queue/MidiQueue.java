package com.soltevo.webmidi.midi.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * Double buffer between the threads that push events and the player thread that reads them. swap() moves the
 * written events into the read list, which stays the same List object, so a reader holding it sees them.
 */
public class MidiQueue {
    private final List<MidiEvent> readList = new ArrayList<>();
    private final List<MidiEvent> writeList = new ArrayList<>();
    /** Timestamp of the last pushed event; negative when there is none. */
    private long lastTimeStamp = -1;

    public synchronized void push(MidiEvent event) {
        writeList.add(event);
    }

    public synchronized void swap() {
        readList.addAll(writeList);
        writeList.clear();
    }

    /** Read and cleared by the player thread only. */
    public List<MidiEvent> getReadList() {
        return readList;
    }

    public synchronized int getWriteListSize() {
        return writeList.size();
    }

    public synchronized long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public synchronized void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }
}
