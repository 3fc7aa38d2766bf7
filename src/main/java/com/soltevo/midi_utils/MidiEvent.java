/*
 * Holds one MIDI event: its raw bytes, the track it belongs to and its tick, plus an internal
 * cursor for filling the bytes in order. The sized constructor allocates the byte array. push then
 * appends ints (each cast to a byte, keeping its low 8 bits) or a string's characters, silently
 * dropping whatever no longer fits. dump prints the contents as hex to standard output.
 */
package com.soltevo.midi_utils;

public final class MidiEvent {
    public byte[] data = null;
    public int track = 0;
    public int tick = 0;
    private int cursor = 0;

    public MidiEvent() {

    }

    public MidiEvent(int size, int track, int tick) {
        data = new byte[size];
        this.track = track;
        this.tick = tick;
    }

    public void dump() {
        System.out.format("-----------| %d |-----------\n", hashCode());
        System.out.println("track: " + track);
        System.out.println("tick:  " + tick);
        System.out.print("data:  ");
        for (int i = 0; i < data.length; i++) {
            System.out.format("%02x ", data[i]);
        }
        System.out.println();
    }

    /**
     * For example, on a 3-byte event, push(0x90, 60, 100, 5) stores 90 3c 64 and ignores the 5; a
     * later push stores nothing. With no data array it does nothing.
     */
    public void push(int... params) {
        if (data == null) {
            return;
        } else if (cursor >= data.length) {
            return;
        }

        for (int i = 0; i < params.length; i++) {
            data[cursor] = (byte) params[i];
            cursor++;

            if (cursor >= data.length) {
                return;
            }
        }
    }

    public void push(String string) {
        if (string == null) {
            return;
        }

        if (cursor >= data.length) {
            return;
        }

        for (int i = 0; i < string.length(); i++) {
            // Each char keeps only its low 8 bits.
            data[cursor] = (byte) string.charAt(i);
            cursor++;

            if (cursor >= data.length) {
                return;
            }
        }
    }
}
