package com.fendebex.bluetooth.gatt.contracts.arch

import com.cyritro.sweetblue.BleDevice
import com.fendebex.devices.arch.syncable.FendebexSyncDevice

import java.util.ArrayList

/**
 * Devices and sender are passed on each call rather than held, so the caller decides which devices
 * take part.
 */
interface FendebexSyncManagerContract {

    /**
     * Triggers a beat time sync for all of the given initialized devices.
     *
     * @param initializedDevices The devices that have been initialized and are thus connected.
     * @param gattSender         The sender used to write the data to the devices.
     */
    fun triggerBeatTimeSyncForAll(initializedDevices: ArrayList<BleDevice>, gattSender: GattSenderContract)

    /**
     * Removes the specified device from the beat synchronization.
     *
     * @param device The device to clear.
     */
    fun clear(device: FendebexSyncDevice)
}
