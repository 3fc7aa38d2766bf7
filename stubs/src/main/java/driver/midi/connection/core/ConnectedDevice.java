// Stand-in for the vendor MIDI connection layer (driver.midi.connection.core, not served): only the members this app calls.
package driver.midi.connection.core;

/**
 * One device reached through a {@link MidiConnectionMgr}. Types seen by the app: 1001 USB, 1002 BLE, 1003 another
 * source that any newly attached device replaces.
 */
public interface ConnectedDevice {
    boolean isValidated();

    int getType();

    void sendMsg(byte[] message);

    void suspend();

    void resume();
}
