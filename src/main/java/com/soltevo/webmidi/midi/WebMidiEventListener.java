package com.soltevo.webmidi.midi;

/**
 * Runs the scripts WebMidiManager sends to the page (Web MIDI callbacks such as _callback_receiveMIDIMessage).
 */
public interface WebMidiEventListener {
    void evaluateJavascript(String script);
}
