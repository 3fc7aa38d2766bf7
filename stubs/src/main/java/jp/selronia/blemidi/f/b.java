// Stand-in for the vendor BLE-MIDI library (jp.selronia.blemidi, not served): only the members this app calls.
// The app imports this listener under the library's obfuscated name, so the stand-in keeps it.
package jp.selronia.blemidi.f;

import android.bluetooth.BluetoothDevice;

/** Hears what BleMidiConnManager finds while scanning and how its connection goes. */
public interface b {
    void onDeviceFound(BluetoothDevice device, int rssi);

    void onDeviceLost(BluetoothDevice device);

    void onMidiScanStatusChanged(boolean scanning);

    void onDeviceStatusChanged(BluetoothDevice device, int status, int connectStatus);
}
