// Stand-in for the vendor USB-MIDI driver (jp.selronia.driver.midi, not served): only the members this app calls.
package jp.selronia.driver.midi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.selronia.driver.midi.device.MidiInputDevice;
import jp.selronia.driver.midi.device.MidiOutputDevice;

/**
 * While open, every USB device the system reports (UsbManager's list at open, then the attach/detach broadcasts)
 * is taken as a MIDI device with one input and one output, announced through the attach/detach callbacks; close
 * detaches them. The driver is also the listener of its inputs: what an input receives arrives at onMidiData.
 */
public abstract class UsbMidiDriver {
    private static final List<UsbMidiDriver> openDrivers = new CopyOnWriteArrayList<>();

    private final Context context;
    private final Map<String, MidiInputDevice> inputs = new ConcurrentHashMap<>();
    private final Map<String, MidiOutputDevice> outputs = new ConcurrentHashMap<>();
    private boolean opened;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                attachDevice(device);
            } else {
                detachDevice(device);
            }
        }
    };

    public UsbMidiDriver(Context context) {
        this.context = context;
    }

    public synchronized void open() {
        if (opened) {
            return;
        }
        opened = true;
        openDrivers.add(this);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ContextCompat.registerReceiver(context, usbReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                attachDevice(device);
            }
        }
    }

    public synchronized void close() {
        if (!opened) {
            return;
        }
        opened = false;
        openDrivers.remove(this);
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            // the context that held the receiver is already gone
        }
        for (MidiOutputDevice output : new ArrayList<>(outputs.values())) {
            detachDevice(output.usbDevice);
        }
    }

    public void suspend() {
        for (MidiInputDevice input : inputs.values()) {
            input.suspend();
        }
        for (MidiOutputDevice output : outputs.values()) {
            output.suspend();
        }
    }

    public void resume() {
        for (MidiInputDevice input : inputs.values()) {
            input.resume();
        }
        for (MidiOutputDevice output : outputs.values()) {
            output.resume();
        }
    }

    /** What a USB device sends from its MIDI input (cable 0), delivered by every open driver that attached it. */
    public static void receive(UsbDevice device, byte[] bytes) {
        for (UsbMidiDriver driver : openDrivers) {
            MidiInputDevice input = driver.inputs.get(device.getDeviceName());
            if (input != null) {
                input.receive(bytes);
            }
        }
    }

    private synchronized void attachDevice(UsbDevice device) {
        String key = device.getDeviceName();
        if (outputs.containsKey(key)) {
            return;
        }
        MidiInputDevice input = new MidiInputDevice();
        MidiOutputDevice output = new MidiOutputDevice(device);
        inputs.put(key, input);
        outputs.put(key, output);
        onMidiInputDeviceAttached(input);
        onMidiOutputDeviceAttached(output);
    }

    private synchronized void detachDevice(UsbDevice device) {
        MidiInputDevice input = inputs.remove(device.getDeviceName());
        if (input != null) {
            onMidiInputDeviceDetached(input);
        }
        MidiOutputDevice output = outputs.remove(device.getDeviceName());
        if (output != null) {
            onMidiOutputDeviceDetached(output);
        }
    }

    public abstract void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice);

    public abstract void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice);

    /** Raw MIDI bytes an input received on the given cable. */
    public abstract void onMidiData(MidiInputDevice sender, int cable, byte[] bytes);
}
