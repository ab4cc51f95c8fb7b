/*
 * Reports a device disconnect by id and the first connection of a given device type.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.fendebex.devices.constants.SbDeviceType

interface GattDeviceEventsContract {
    fun onDeviceDisconnected(deviceId: String)

    fun onFirstSbDeviceConnected(deviceType: SbDeviceType, sharedPrefsKey: String)
}
