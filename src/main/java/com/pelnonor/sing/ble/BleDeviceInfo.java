/*
 * Holds a scanned Bluetooth device with its last known status and signal strength; its fields are
 * public and mutable.
 */
package com.pelnonor.sing.ble;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {
    public BluetoothDevice device = null;
    public int status = 0;
    public int rssi = 0;
    public BleDeviceInfo(BluetoothDevice device, int status, int rssi) {
        this.device = device;
        this.status = status;
        this.rssi = rssi;
    }
}
