/*
 * Tracks discovered BLE MIDI devices in a map keyed by MAC address and reports each change to
 * Flutter as a QUERY_BLE_DEVICES_RSP event with action add, update or del. startScan initializes
 * the BleMidiConnManager singleton, installs a listener and starts scanning. The listener's
 * callbacks feed updateDevice and removeDevice, and library statuses are reduced to 0, 1 or 2 by
 * toStatusCode. The map survives stopping and restarting a scan, so a device already seen is
 * reported as update rather than add.
 */
package com.pelnonor.sing.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.pelnonor.sing.utils.BleStatusUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.selronia.blemidi.BleMidiConnManager;
import jp.selronia.blemidi.listener.OnBleMidiDeviceEventListener;

import org.cocos2dx.javascript.AppCfg;

class BlePresenter {
    private static final String TAG = "Ble-Presenter";
    private BleMidiConnManager bleConnectMgr;
    /**
     * Maps a MAC address string to its BleDeviceInfo.
     */
    private Map devices;
    /**
     * Stored by startScan and reused by disconnect to restart scanning, so startScan must have run
     * before disconnect.
     */
    private Context context;

    public BlePresenter() {
        bleConnectMgr = BleMidiConnManager.getInstance();
        devices = new LinkedHashMap();
    }

/**
 * The listener is detached before the scan stops, so no further found or lost callbacks touch the
 * device map.
 */
public void releaseScan() {
    if (bleConnectMgr != null) {
        bleConnectMgr.setOnBleMidiDeviceEventListener(null);
        bleConnectMgr.stopScan(); //终止蓝牙扫描
    }
}

public void disconnect() {
    bleConnectMgr.disconnect();
    startScan(context);
}

public void stopScan() {
    releaseScan();
}

/**
 * Returns false without installing a listener when the library cannot init or cannot scan.
 * Otherwise it installs a fresh listener on every call, starts the scan and returns true.
 */
public boolean startScan(Context context) {
    Log.d(TAG, "tryScanBle: begin");
    this.context = context;
    if (!bleConnectMgr.init(context)) {
        Log.d(TAG, "tryScanBle: bleConnectMgr.init failed");
        return false;
    }
    else if (!bleConnectMgr.canScanBle()) {
        Log.d(TAG, "tryScanBle: bleConnectMgr.canScanBle failed");
        return false;
    }
    Log.d(TAG, "tryScanBle: create listener");
    bleConnectMgr.setOnBleMidiDeviceEventListener(new OnBleMidiDeviceEventListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onDeviceFound( BluetoothDevice device, int rssi) {
            // A sighting carries no status, so -1 tells updateDevice to keep the stored status of
            // a known device.
            int status = -1;
            Log.d(TAG, "onDeviceFound: " + device.getName() + ", status:  " + status + " , rssi: " + rssi+" mac:"+device.getAddress());
            if (device.getAddress() != null) {
                updateDevice(device, status, rssi);
            }
        }
        @SuppressLint("MissingPermission")
        @Override
        public void onDeviceLost(BluetoothDevice device) {
            /*For BLE, preserved LOST event*/
            Log.d(TAG, "onDeviceLost: " + device.getName());
            boolean hasDevice = false;
            try {
                // If the lookup throws, the device is treated as unknown.
                hasDevice = devices.containsKey(device.getAddress());
            } catch (Exception e) {

            }

            // Only devices already in the map produce a del event.
            if (hasDevice) {
                devices.remove(device.getAddress());
                removeDevice(device);
            }
        }

        @Override
        public void onMidiScanStatusChanged(boolean startScan) {
        }
        @SuppressLint("MissingPermission")
        @Override
        public void onDeviceStatusChanged(BluetoothDevice device, int status, int rssi) {
            Log.d(TAG, "onDeviceStatusChanged: " + device.getName() + ", status: " + status + ", rssi: " + rssi+" mac:"+device.getAddress());
            if (BleStatusUtils.isConnectedStatus(status)) {
                // The connected device's address is kept in AppCfg, and BleDeviceMgr.disconnectBle
                // clears it.
                AppCfg.setBleAddress(device.getAddress());
            }
            if (device.getAddress() != null) {
                updateDevice(device, status, rssi);
            }
        }
    });
    Log.d(TAG, "tryScanBle: start listener");
    bleConnectMgr.startScan();
    return true;
}

/**
 * A first sighting has no entry, so it stores the device with status -1 and sends add. A later
 * status change overwrites the stored status. A later sighting with -1 keeps the stored status but
 * refreshes rssi, and both send update with the status mapped by toStatusCode.
 */
public void updateDevice(BluetoothDevice device, int status, int rssi) {
    String address = device.getAddress();
    String name = device.getName();
    String action = "update";
    BleDeviceInfo info = null;
    try {
        info = (BleDeviceInfo)devices.get(address);
    } catch (Exception e) {

    }
    if (info != null) {
        if (status != -1) {
            info.status = status;
        }
        else {
            status = info.status;
        }
        info.rssi = rssi;
    }
    else {
        info = new BleDeviceInfo(device, status, rssi);
        devices.put(address, info);
        action = "add";
    }
    Map responseArg = new LinkedHashMap();
    responseArg.put("status",toStatusCode(status));
    responseArg.put("address", address);
    responseArg.put("name", name);
    responseArg.put("rssi", rssi);
    responseArg.put("action", action);
    BleDeviceMgr.getInstance().sendEvent(BleDeviceMgr.QUERY_BLE_DEVICES_RSP, responseArg);
}

/**
 * Connected is checked before connecting, so a status that counts as both yields 2. Anything else
 * yields 0.
 */
public int toStatusCode(int status) {
    if (BleStatusUtils.isConnectedStatus(status)) {
        return 2;
    }
    else if (BleStatusUtils.isConnectingStatus(status)) {
        return 1;
    }
    return 0;
}

/**
 * A del event carries only the address and the action.
 */
public void removeDevice(BluetoothDevice device) {
    String address = device.getAddress();
    Map responseArg = new LinkedHashMap();
    responseArg.put("address", address);
    responseArg.put("action", "del");
    BleDeviceMgr.getInstance().sendEvent(BleDeviceMgr.QUERY_BLE_DEVICES_RSP, responseArg);
}

public void connect(String address) {
    // Stopping the scan and dropping the current link first means only the requested device is
    // being connected.
    bleConnectMgr.stopScan();
    bleConnectMgr.disconnect();
    bleConnectMgr.connect(address);
}

public void clearDevices() {
    // onCleared runs only when entries were actually removed.
    if (!devices.isEmpty()) {
        devices.clear();
        onCleared();
    }
}

public void onCleared() {
}
}
