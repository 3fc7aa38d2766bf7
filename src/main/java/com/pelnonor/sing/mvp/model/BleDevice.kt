/*
 * Pairs a BluetoothDevice with an rssi reading and a status value.
 */
package com.pelnonor.sing.mvp.model

import android.bluetooth.BluetoothDevice

data class BleDevice(
        val device: BluetoothDevice,
        val rssi: Int,
        val status:Int)
