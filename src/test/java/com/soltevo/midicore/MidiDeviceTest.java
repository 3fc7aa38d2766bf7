/*
 * Robolectric tests that join USB and BLE piano connections into the MidiDevice singleton and read
 * what reached native code from ShadowMidiDevice's call log. A USB piano is added to the
 * UsbManager shadow before its connection manager is built. Its data is pushed in through
 * UsbMidiDriver.receive, and BLE data through a Device's receive. The log is cleared before each
 * test and both links are closed after it, because MidiDevice and BleMidiConnManager are shared
 * instances that outlive a single test.
 */
package com.soltevo.midicore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.soltevo.midicore.internal.KshojUSBConnectionMgr;

import driver.midi.connection.core.ConnectedDevice;

import java.util.ArrayList;
import java.util.List;

import jp.selronia.blemidi.BleMidiConnManager;
import jp.selronia.driver.midi.device.MidiOutputDevice;
import jp.selronia.driver.midi.util.UsbMidiDriver;
import nativestandin.ShadowMidiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The piano links into MidiDevice as MidiDeviceMgr.onAppCreate joins them, and MidiDevice's API. */
@RunWith(RobolectricTestRunner.class)
public class MidiDeviceTest {
    /**
     * Address passed to connect; BleMidiConnManager then exposes the link as connection 0.
     */
    private static final String BLE_ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MidiDevice midiDevice = MidiDevice.getInstance();

    @Before
    public void clearNative() {
        ShadowMidiDevice.clear();
    }

    @After
    public void unplug() {
        BleMidiConnManager.getInstance().disconnect();
        midiDevice.closeUsbConnections();
    }

    /**
     * Lets tests write values above 0x7F, such as 0x80, without casts; each value keeps only its
     * low 8 bits.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private UsbDevice plugUsb(String name, int vendorId) {
        // A device with the given path and vendor id and no configurations; the true passed to the
        // UsbManager shadow registers it as having permission.
        UsbDevice device = new UsbDevice.Builder(name, vendorId, 1, 0, 0, 0, "maker", "piano", "1.0",
                new UsbConfiguration[0], "serial", false, false, true, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * Tests call this after plugUsb, so the piano is already in the UsbManager shadow when the
     * connection joins MidiDevice.
     */
    private KshojUSBConnectionMgr addUsbConnection() {
        KshojUSBConnectionMgr usb = new KshojUSBConnectionMgr(context);
        midiDevice.addConnection(usb);
        return usb;
    }

    private BleMidiConnManager.Device connectBle() {
        BleMidiConnManager ble = BleMidiConnManager.getInstance();
        midiDevice.addConnection(ble);
        ble.connect(BLE_ADDRESS);
        // The cast gives access to the Device type's receive, which the tests use to inject BLE
        // packets.
        return (BleMidiConnManager.Device) ble.getConnection(0);
    }

    @Test
    public void usbPianoAttachesAndItsZeroVelocityNoteOffReachesNativeAsNoteOn() {
        UsbDevice piano = plugUsb("/dev/bus/usb/001/002", 2663);
        addUsbConnection();

        // 1001 is the type MidiDevice reports with this USB piano linked; the BLE test expects
        // 1002 instead.
        assertEquals(1001, midiDevice.getDeviceType());
        assertTrue(ShadowMidiDevice.calls.contains("onNativeAttached()"));

        // A note-off 0x80, key 60, velocity 0 must reach native as note-on 0x90 with velocity 0;
        // the log prints the bytes in hex, so key 60 shows as 3c.
        UsbMidiDriver.receive(piano, bytes(0x80, 60, 0));
        assertTrue(ShadowMidiDevice.calls.contains("onNativeReceiveMidiData(90 3c 00, 0)"));
    }

    @Test
    public void blePianoAttachesAndItsPacketReachesNativeParsed() {
        BleMidiConnManager.Device piano = connectBle();

        assertEquals(1002, midiDevice.getDeviceType());
        assertTrue(ShadowMidiDevice.calls.contains("onNativeAttached()"));

        // The two leading 0x80 bytes are the BLE-MIDI header and timestamp and are dropped,
        // leaving note-on, key 60, velocity 100 (90 3c 64).
        piano.receive(bytes(0x80, 0x80, 0x90, 60, 100));
        assertTrue(ShadowMidiDevice.calls.contains("onNativeReceiveMidiData(90 3c 64, 0)"));
    }

    @Test
    public void bleStatusRewriteTouchesOnlyVelocityZeroMessages() {
        BleMidiConnManager.Device piano = connectBle();

        // Controller 0x40 with value 0x7F passes unchanged, and only the velocity-0 note-off that
        // follows becomes 0x90.
        piano.receive(bytes(0x80, 0x80, 0xB0, 0x40, 0x7F));
        piano.receive(bytes(0x80, 0x80, 0x80, 60, 0));

        List<String> received = new ArrayList<>(ShadowMidiDevice.calls);
        received.removeIf(call -> !call.startsWith("onNativeReceiveMidiData"));
        assertEquals(List.of("onNativeReceiveMidiData(b0 40 7f, 0)", "onNativeReceiveMidiData(90 3c 00, 0)"), received);
    }

    private static List<String> nativeReceived() {
        List<String> received = new ArrayList<>(ShadowMidiDevice.calls);
        received.removeIf(call -> !call.startsWith("onNativeReceiveMidiData"));
        return received;
    }

    @Test
    public void bleStatusRewriteKeepsControllersAndChannels() {
        BleMidiConnManager.Device piano = connectBle();

        // Controller 64 keeps status B0 even though its last byte is 0, and note-off 0x81 becomes
        // 0x91, so the low channel nibble survives the rewrite.
        piano.receive(bytes(0x80, 0x80, 0xB0, 0x40, 0));
        piano.receive(bytes(0x80, 0x80, 0x81, 60, 0));

        assertEquals(List.of("onNativeReceiveMidiData(b0 40 00, 0)", "onNativeReceiveMidiData(91 3c 00, 0)"), nativeReceived());
    }

    @Test
    public void usbStatusRewriteKeepsControllersAndChannels() {
        UsbDevice piano = plugUsb("/dev/bus/usb/001/002", 2663);
        addUsbConnection();

        // Same rule on the USB path: B0 stays, and 0x85 becomes 0x95 with its channel nibble kept.
        UsbMidiDriver.receive(piano, bytes(0xB0, 0x40, 0));
        UsbMidiDriver.receive(piano, bytes(0x85, 60, 0));

        assertEquals(List.of("onNativeReceiveMidiData(b0 40 00, 0)", "onNativeReceiveMidiData(95 3c 00, 0)"), nativeReceived());
    }

    @Test
    public void usbPianoWhoseInputIsGoneSuspendsAndResumes() {
        plugUsb("/dev/bus/usb/001/002", 2663);
        KshojUSBConnectionMgr usb = addUsbConnection();
        // The driver and the piano's input device are private, so reflection reaches them to
        // report the input as detached.
        UsbMidiDriver driver = ReflectionHelpers.getField(usb, "usbMidiDriver");
        ConnectedDevice piano = usb.getConnection(0);

        driver.onMidiInputDeviceDetached(ReflectionHelpers.getField(piano, "inputDevice"));
        piano.suspend();
        // After the input detaches, a suspend and resume must leave the piano linked, so the type
        // stays 1001.
        piano.resume();

        assertEquals(1001, midiDevice.getDeviceType());
    }

    @Test
    public void unknownUsbOutputGoingAwayLeavesTheConnectedPiano() {
        plugUsb("/dev/bus/usb/001/002", 2663);
        KshojUSBConnectionMgr usb = addUsbConnection();
        UsbMidiDriver driver = ReflectionHelpers.getField(usb, "usbMidiDriver");

        // An output on a second USB device with vendor id 1, never joined as a piano, detaches;
        // the linked piano must stay and no detach may reach native.
        driver.onMidiOutputDeviceDetached(new MidiOutputDevice(plugUsb("/dev/bus/usb/001/003", 1)));

        assertEquals(1001, midiDevice.getDeviceType());
        assertFalse(ShadowMidiDevice.calls.contains("onNativeDetached()"));
    }

    @Test
    public void deviceEventReachesRegisteredListener() {
        List<String> events = new ArrayList<>();
        // Records each event as code:first data value; the expected 7:60 means PRESS_KEY arrives
        // as 7 with key 60.
        MidiEventListener listener = (event, data) -> events.add(event + ":" + data[0]);
        midiDevice.addMidiEventListener(listener);
        try {
            ShadowMidiDevice.injectEvent(Constants.Event.PRESS_KEY, 60);
        } finally {
            midiDevice.removeMidiEventListener(listener);
        }

        assertEquals(List.of("7:60"), events);
    }
}
