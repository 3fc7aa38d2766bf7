package com.soltevo.midicore.internal;

import android.content.Context;
import android.util.Log;

import driver.midi.connection.core.ConnectedDevice;
import driver.midi.connection.core.MidiConnectionMgr;

import java.util.ArrayList;

import jp.selronia.driver.midi.device.MidiInputDevice;
import jp.selronia.driver.midi.device.MidiOutputDevice;
import jp.selronia.driver.midi.util.UsbMidiDriver;

/**
 * Pairs USB MIDI input and output devices into connections. A pair is announced through attach
 * once both ends are bound, and an entry leaves the list once both ends are gone.
 */
public class KshojUSBConnectionMgr extends MidiConnectionMgr {
	private final static String TAG = "KshojUSBConnectionMgr";
	private final static int KSHOJ_VENDOR_ID = 2663;
	private UsbMidiDriver usbMidiDriver = null;
	private ArrayList<KshojUSBConnection> connections = new ArrayList<KshojUSBConnection>(2);

	// Inner class
	private static class KshojUSBConnection implements ConnectedDevice {

		MidiOutputDevice outputDevice = null;
		MidiInputDevice inputDevice = null;
		boolean validated = false;

		@Override
		public boolean isValidated() {
			return validated;
		}

		@Override
		public void resume() {
			// The input may be gone while the output keeps the connection attached.
			if (inputDevice != null)
				inputDevice.resume();
			outputDevice.resume();
		}

		@Override
		public void sendMsg(byte[] message) {
            // Only messages longer than six bytes are checked. Their first five bytes are packed
            // into one long and compared with a fixed prefix. Adding 256 turns the signed first
            // byte back into its unsigned value, so -16 becomes 240 (0xF0) before it is shifted
            // into bits 32 to 39.
            boolean sysEx = (message.length > 6) && ((long)(message[0]+256) <<32 | (long)message[1]<<24 |
                    (long)message[2]<<16 | (long)message[3]<<8 | (long)message[4]) == 0xF000202B69L;
            // A matching message goes out as System Exclusive. Every other message, including
            // short ones, goes out as a system common message on cable 0.
            if (sysEx)
                outputDevice.sendMidiSystemExclusive(0, message);
            else
			    outputDevice.sendMidiSystemCommonMessage(0, message);
		}

		@Override
		public void suspend() {
			if (inputDevice != null)
				inputDevice.suspend();
			outputDevice.suspend();
		}

		@Override
		public int getType() {
			return 1001;
		}
	}
	
	public KshojUSBConnectionMgr(Context context) {
		super(context);

		// Implementation based on Selronia USB-MIDI Driver
		usbMidiDriver = new UsbMidiDriver(context) {
			@Override
			public void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice) {
				// The driver itself listens for input, so data comes back through onMidiData
				// below.
				midiInputDevice.setMidiEventListener(this);
				attachIfReady(acquireConnectionForInput(midiInputDevice));
			}

			@Override
			public void onMidiOutputDeviceAttached(MidiOutputDevice output) {
				KshojUSBConnection con = acquireConnectionForOutput(output);

				// Only the output device's vendor id decides validation. The input side has no
				// effect on it.
				con.validated = (output.usbDevice.getVendorId() == KSHOJ_VENDOR_ID);

				attachIfReady(con);
			}

            @Override
			public void onMidiData(MidiInputDevice inputDevice, int cable, byte[] bytes) {
				KshojUSBConnection con = findConnectionByInput(inputDevice);
				
				if (con != null)
					receiveMidiData(con, bytes);
			}

			@Override
			public void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice) {
				// The listener is cleared before the input is unbound, which stops the driver
				// calling back for this device.
				midiInputDevice.setMidiEventListener(null);
				int idx = releaseInputDevice(midiInputDevice);
				// If no connection held this input, the index is still the last entry (or -1 for
				// an empty list), and that entry is removed only if both of its ends are empty.
				if (idx != -1)
					removeIfUnused(idx);
			}

			@Override
			public void onMidiOutputDeviceDetached(MidiOutputDevice output) {
				int idx = releaseOutputDevice(output);
				if (idx != -1) {
					KshojUSBConnection con = connections.get(idx);
					// Only losing the output detaches the connection. Losing the input just
					// unbinds it.
					detach(con);
					removeIfUnused(idx);
				}
			}
		};
	}

	@Override
	public void close() {
		Log.d(TAG, "close");

		if (usbMidiDriver != null) {
			usbMidiDriver.close();
		}
	}

	@Override
	public final ConnectedDevice getConnection(int index) {
		KshojUSBConnection con = null;
		
		// Returns null for an out-of-range index instead of throwing.
		if (index >= 0 && index < connections.size())
			con = connections.get(index);
		
		return con;
	}

	@Override
	public int getConnectionCount() {
		return connections.size();
	}

	@Override
	public void open() {
		Log.d(TAG, "open");

		if (usbMidiDriver != null) {
			usbMidiDriver.open();
		}
	}

	@Override
	public void resume() {
		Log.d(TAG, "resume");
		usbMidiDriver.resume();
	}

	@Override
	public void suspend() {
		Log.d(TAG, "suspend");
		usbMidiDriver.suspend();
	}
	
	/**
	 * Get a connection for the given input device (only)
	 * @param device input MidiInputDevice
	 * @return a connection object bound to this device, or one available if
	 * no binding has been applied
	 */
	private KshojUSBConnection acquireConnectionForInput(MidiInputDevice device) {		
		// The first connection missing an input takes this device, whether or not its output
		// belongs to the same physical device.
		for (KshojUSBConnection kcon : connections) {
			if (kcon.inputDevice == null) {
				kcon.inputDevice = device; 
				return kcon;
			}
		}
		
		// No connection available
		KshojUSBConnection kcon = new KshojUSBConnection();
		kcon.inputDevice = device;
		connections.add(kcon);
		
		return kcon;
	}
	
	/**
	 * Get a connection for the given output device (only)
	 * @param device output MidiOutputDevice
	 * @return a connection object bound to this device, or one available if
	 * no binding has been applied
	 */
	private KshojUSBConnection acquireConnectionForOutput(MidiOutputDevice device) {
		// Is there a connection without an output ?
		for (KshojUSBConnection kcon : connections) {
			// The first connection missing an output takes this device, so pairing follows attach
			// order, not the physical device.
			if (kcon.outputDevice == null) {
				kcon.outputDevice = device; 
				return kcon;
			}
		}
		
		// No connection available
		KshojUSBConnection kcon = new KshojUSBConnection();
		kcon.outputDevice = device;
		connections.add(kcon);
		
		return kcon;
	}
	
	/**
	 * Release the connections that owned this device as their Output
	 * companion
	 * @param device MidiOutputDevice
	 * @return the index of the changed connection, or -1 if none matched
	 */
	private int releaseOutputDevice(MidiOutputDevice device) {
		// Is there a connection having this output ?
		int idx = -1;
		
		for (KshojUSBConnection kcon : connections) {
			idx++;
			
			if (kcon.outputDevice == device) {
				kcon.outputDevice = null;
				return idx;
			}
		}

		// Only the first connection holding the device is cleared.
		return -1;
	}
	
	/**
	 * Find a connection with the given device as Input
	 * @param device Midi Input target
	 * @return the connection that owned this device as input, or null if no connection 
	 * found
	 */
	private KshojUSBConnection findConnectionByInput(MidiInputDevice device) {
		for (KshojUSBConnection con : connections) {
			if (con.inputDevice == device) {
				return con;
			}
		}
		
		return null;
	}
	
	/**
	 * Release the connections that owned this device as their Input
	 * companion
	 * @param device MidiInputDevice
	 * @return the index of the changed connection, or the last index
	 * (-1 for an empty list) if none matched
	 */
	private int releaseInputDevice(MidiInputDevice device) {
		// Is there a connection having this input ?
		int idx = -1;
		
		for (KshojUSBConnection kcon : connections) {
			idx++;
			
			if (kcon.inputDevice == device) {
				kcon.inputDevice = null;
				break;
			}
		}

		return idx;
	}
	
	/**
	 * If the connection provided is fully defined (have both ends),
	 * ensure that it is declared as available in the parent list
	 * of all connections available.
	 * @param kcon potentially fully defined USB connection
	 */
	private void attachIfReady(KshojUSBConnection kcon) {
		if (kcon.inputDevice != null && kcon.outputDevice != null)
			attach(kcon);
	}
	
	/**
	 * If this connection (by index) has neither input nor output, remove it
	 * from the list
	 * @param idx index of the connection in the connections list
	 */
	private void removeIfUnused(int idx) {
		// idx must be a valid index. The callers pass -1 only for an empty list, and they skip
		// that case.
		KshojUSBConnection kcon = connections.get(idx);
		
		if (kcon.inputDevice == null && kcon.outputDevice == null) {
			// Connection has neither input nor output
			connections.remove(idx);
		}
	}
}
