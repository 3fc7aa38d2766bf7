// Stand-in for the vendor USB-MIDI driver (jp.selronia.driver.midi, not served): only the members this app calls.
package jp.selronia.driver.midi.device;

import android.hardware.usb.UsbDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The MIDI output of a USB device: keeps, in order, the messages written to it while not suspended. */
public final class MidiOutputDevice {
    public final UsbDevice usbDevice;
    /** What reached the device, one entry per message. */
    public final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private volatile boolean suspended;

    public MidiOutputDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public void sendMidiSystemExclusive(int cable, byte[] systemExclusive) {
        write(systemExclusive);
    }

    public void sendMidiSystemCommonMessage(int cable, byte[] bytes) {
        write(bytes);
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    private void write(byte[] bytes) {
        if (!suspended && bytes != null) {
            sent.add(bytes.clone());
        }
    }
}
