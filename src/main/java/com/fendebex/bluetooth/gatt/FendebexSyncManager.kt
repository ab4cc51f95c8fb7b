/*
 * Clears a sync device's timestamp sync state, and asks the GATT sender for a beat-time sync to
 * every listed BLE device by MAC address.
 */
package com.fendebex.bluetooth.gatt

import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.gatt.contracts.arch.GattSenderContract
import com.fendebex.bluetooth.gatt.contracts.arch.FendebexSyncManagerContract
import com.fendebex.devices.arch.syncable.FendebexSyncDevice

class FendebexSyncManager : FendebexSyncManagerContract {
    override fun clear(device: FendebexSyncDevice) {
        device.resetTimestampSyncVariables()
    }

    override fun triggerBeatTimeSyncForAll(initializedDevices: ArrayList<BleDevice>, gattSender: GattSenderContract) {
        // One send per device in list order; an empty list sends nothing.
        initializedDevices.forEach {
            val macAddress = it.macAddress
            gattSender.sendFendebexSyncBeatTime(macAddress)
        }
    }
}
