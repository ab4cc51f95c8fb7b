/*
 * Event pairing a nullable GATT service with a nullable Bluetooth device.
 */
package com.fendebex.bluetooth.dfu.eventbus

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService

class DfuReadyEvent(val service: BluetoothGattService?, val bluetoothDevice: BluetoothDevice?)
