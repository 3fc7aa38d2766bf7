package com.soltevo.midi_utils;

/**
 * Hears a MidiPlayer's events (MidiPlayer.Event) with the MIDI events that came with them.
 */
public interface MidiPlayerEventListener {
    void onEvent(MidiPlayer player, int event, MidiEvent[] events);
}
