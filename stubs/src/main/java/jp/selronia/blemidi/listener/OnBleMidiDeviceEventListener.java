// Stand-in for the vendor BLE-MIDI library (jp.selronia.blemidi, not served): only the members this app calls.
package jp.selronia.blemidi.listener;

import android.bluetooth.BluetoothDevice;

/** Hears what BleMidiConnManager finds while scanning and how its connection goes. */
public interface OnBleMidiDeviceEventListener {
    void onDeviceFound(BluetoothDevice device, int rssi);

    void onDeviceLost(BluetoothDevice device);

    void onMidiScanStatusChanged(boolean scanning);

    void onDeviceStatusChanged(BluetoothDevice device, int status, int connectStatus);
}
