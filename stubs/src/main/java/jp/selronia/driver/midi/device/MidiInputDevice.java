// Stand-in for the vendor USB-MIDI driver (jp.selronia.driver.midi, not served): only the members this app calls.
package jp.selronia.driver.midi.device;

import jp.selronia.driver.midi.util.UsbMidiDriver;

/** The MIDI input of a USB device: hands what it receives to its listener unless suspended. */
public final class MidiInputDevice {
    private volatile UsbMidiDriver listener;
    private volatile boolean suspended;

    public void setMidiEventListener(UsbMidiDriver listener) {
        this.listener = listener;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    /** Bytes read from the device's input endpoint, on cable 0. */
    public void receive(byte[] bytes) {
        UsbMidiDriver current = listener;
        if (current != null && !suspended) {
            current.onMidiData(this, 0, bytes);
        }
    }
}
