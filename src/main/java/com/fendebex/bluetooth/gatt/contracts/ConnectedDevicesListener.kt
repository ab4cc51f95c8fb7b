/*
 * Declares a callback that receives the connected devices, keyed by string.
 */
package com.fendebex.bluetooth.gatt.contracts

import com.fendebex.devices.SbDevice

import java.util.HashMap

interface ConnectedDevicesListener {
    /**
     * The map is nullable, so implementers must handle null.
     */
    fun onDevicesUpdate(connectedDevices: HashMap<String, SbDevice>?)
}
