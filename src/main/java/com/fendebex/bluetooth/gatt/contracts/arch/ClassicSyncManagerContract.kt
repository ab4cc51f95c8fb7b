/*
 * Declares the steps of classic sync: parsing a round-trip reply from raw bytes, then updating
 * stable sync state and sync intervals across a caller-supplied list of BleDevice entries together
 * with an SbDevicesManager. Each method receives its collaborators as arguments rather than
 * holding them, so the state it touches lives in the passed lists, managers and listener.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.SbDevicesManager
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.devices.SbDevice

import java.util.ArrayList

interface ClassicSyncManagerContract {
    fun parseRoundTripFromData(
        gattManager: GattManager,
        address: String,
        value: ByteArray,
        classicBeatItemsLastTriple: ArrayList<BleDevice>,
        devicesManager: SbDevicesManager,
        paramListener: GattManagerListener?,
        bpm: Float,
        numerator: Int
    )

    /**
     * Unlike the other methods, this one takes a nullable devices manager, so implementations must
     * cope with it being absent.
     */
    fun updateStableStateAndSyncParameters(
        backupClassicBeats: ArrayList<BleDevice>,
        devicesManager: SbDevicesManager?,
        paramsListener: GattManagerListener?
    )

    fun updateStableSyncStateForSbDevice(
        isStable: Boolean,
        sbDevice: SbDevice?,
        classicBeats: ArrayList<BleDevice>,
        devicesManager: SbDevicesManager,
        listener: GattManagerListener?
    )

    fun updateSyncIntervalForAll(
        isSyncStateStable: Boolean,
        classicBeats: ArrayList<BleDevice>,
        devicesManager: SbDevicesManager,
        paramListener: GattManagerListener?
    )
}
