// Stand-in for the vendor MIDI connection layer (driver.midi.connection.core, not served): only the members this app calls.
package driver.midi.connection.core;

import java.util.List;

/** Receives what a {@link MidiConnectionMgr} reports about its devices. */
public interface ConnectionEventListener {
    void onAttached(MidiConnectionMgr connection, ConnectedDevice device);

    void onDetached(MidiConnectionMgr connection, ConnectedDevice device);

    void onMidiData(MidiConnectionMgr connection, ConnectedDevice device, byte[] data);

    void onAudioMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data);

    void onRawMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data);
}
