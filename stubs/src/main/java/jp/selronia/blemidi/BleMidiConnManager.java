// Stand-in for the vendor BLE-MIDI library (jp.selronia.blemidi, not served): only the members this app calls.
package jp.selronia.blemidi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import driver.midi.connection.core.ConnectedDevice;
import driver.midi.connection.core.MidiConnectionMgr;
import jp.selronia.blemidi.listener.OnBleMidiDeviceEventListener;

/**
 * The BLE-MIDI channel: scans with the system's LE scanner and reports what it finds to the listener; connect
 * attaches one device (type 1002) at the given address, disconnect detaches it. A connected {@link Device} passes
 * on the BLE-MIDI packets it receives.
 */
public class BleMidiConnManager extends MidiConnectionMgr {
    /** Status codes reported through {@link OnBleMidiDeviceEventListener#onDeviceStatusChanged}; the app reads 7, 8, 10 as connected, 9 as connecting. */
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTED = 8;
    private static final int STATUS_CONNECTING = 9;

    private static final BleMidiConnManager INSTANCE = new BleMidiConnManager();

    private volatile OnBleMidiDeviceEventListener listener;
    private volatile boolean autoConnect;
    private volatile Device device;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            OnBleMidiDeviceEventListener current = listener;
            if (callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                if (current != null) {
                    current.onDeviceLost(result.getDevice());
                }
                return;
            }
            if (current != null) {
                current.onDeviceFound(result.getDevice(), result.getRssi());
            }
            if (autoConnect && device == null) {
                connect(result.getDevice().getAddress());
            }
        }
    };

    private BleMidiConnManager() {
        super(null);
    }

    public static BleMidiConnManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) {
        return context != null && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean canScanBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Connect to the first device the next scans find. */
    public void setAutoConnect() {
        autoConnect = true;
    }

    public void setOnBleMidiDeviceEventListener(OnBleMidiDeviceEventListener listener) {
        this.listener = listener;
    }

    public synchronized void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning || scanner == null) {
            return;
        }
        scanner.startScan(scanCallback);
        scanning = true;
        OnBleMidiDeviceEventListener current = listener;
        if (current != null) {
            current.onMidiScanStatusChanged(true);
        }
    }

    public synchronized void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (!scanning) {
            return;
        }
        scanning = false;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        OnBleMidiDeviceEventListener current = listener;
        if (current != null) {
            current.onMidiScanStatusChanged(false);
        }
    }

    /** Attaches the device at this address unless one is connected already. */
    public void connect(String address) {
        Device connected;
        synchronized (this) {
            if (device != null || address == null) {
                return;
            }
            connected = new Device(address);
            device = connected;
        }
        report(connected, STATUS_CONNECTING);
        attach(connected);
        report(connected, STATUS_CONNECTED);
    }

    public void disconnect() {
        Device connected;
        synchronized (this) {
            connected = device;
            device = null;
        }
        if (connected != null) {
            detach(connected);
            report(connected, STATUS_DISCONNECTED);
        }
    }

    public boolean isConnected() {
        return device != null;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    public void suspend() {
        Device connected = device;
        if (connected != null) {
            connected.suspend();
        }
    }

    @Override
    public void resume() {
        Device connected = device;
        if (connected != null) {
            connected.resume();
        }
    }

    @Override
    public ConnectedDevice getConnection(int index) {
        return index == 0 ? device : null;
    }

    @Override
    public int getConnectionCount() {
        return device == null ? 0 : 1;
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /** The listener hears of devices with a Bluetooth address; other addresses are only recorded. */
    private void report(Device connected, int status) {
        OnBleMidiDeviceEventListener current = listener;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (current != null && adapter != null && BluetoothAdapter.checkBluetoothAddress(connected.address)) {
            current.onDeviceStatusChanged(adapter.getRemoteDevice(connected.address), status, 0);
        }
    }

    /** A connected BLE-MIDI device. */
    public final class Device implements ConnectedDevice {
        public final String address;
        /** What was written to the device, one entry per message. */
        public final List<byte[]> sent = new CopyOnWriteArrayList<>();
        private volatile boolean suspended;

        Device(String address) {
            this.address = address;
        }

        /** A BLE-MIDI packet the device notifies (header, timestamp, MIDI bytes). */
        public void receive(byte[] packet) {
            if (!suspended && device == this) {
                receiveMidiData(this, packet);
            }
        }

        /** The stand-in does not check the piano's vendor. */
        @Override
        public boolean isValidated() {
            return false;
        }

        @Override
        public int getType() {
            return 1002;
        }

        @Override
        public void sendMsg(byte[] message) {
            if (!suspended && device == this) {
                sent.add(message.clone());
            }
        }

        @Override
        public void suspend() {
            suspended = true;
        }

        @Override
        public void resume() {
            suspended = false;
        }
    }
}
