/*
 * Callback receiving an event code and its int data from MidiDevice.
 */
package com.soltevo.midicore;

public interface MidiEventListener {
    void onMidiEvent(int event, int[] data);
}
