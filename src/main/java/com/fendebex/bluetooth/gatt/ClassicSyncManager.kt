/*
 * Measures round-trip latency for ClassicSyncDevice instances and chooses how often sync messages
 * go out. An accepted reply stores a corrected timestamp and sends the next sync message through
 * GattManager; a rejected one resets that device's sync state and marks it unstable. Stability
 * flags live on each device's sync queue, and updateSyncIntervalForAll reads them across all
 * initialized devices before telling the listener the interval.
 */
package com.fendebex.bluetooth.gatt

import com.cyritro.sweetblue.BleDevice
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.bluetooth.gatt.contracts.arch.ClassicSyncManagerContract
import com.fendebex.bluetooth.gatt.utils.CorrectedTimestamp
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.syncable.ClassicSyncDevice
import com.fendebex.devices.constants.SbDeviceType

object ClassicSyncManager : ClassicSyncManagerContract {
    private val TAG = javaClass.simpleName
    /**
     * Fallback send time for parseRoundTripFromData when a device's sync.timeOfSendMs is not
     * positive; nothing here updates it.
     */
    var oldTime: Long = 0

    private fun areAllDevicesOfType(devices: ArrayList<BleDevice>, deviceType: SbDeviceType): Boolean {
        var allOfType = true
        for (device in devices) {
            if (device.sbDeviceType() != deviceType) {
                allOfType = false
            }
        }
        return allOfType
    }

    override
    fun parseRoundTripFromData(gattManager: GattManager, deviceAddress: String, data: ByteArray, initializedDevices: ArrayList<BleDevice>, devices: SbDevicesManager, listener: GattManagerListener?, bpm: Float, numerator: Int) {
        val nowMs: Long = System.currentTimeMillis()
        val device = devices.newSync[deviceAddress]
        if (device != null) {
            if (device is ClassicSyncDevice) {
                val roundTripTimeMs = (if (device.sync.timeOfSendMs > 0L) nowMs - device.sync.timeOfSendMs else nowMs - oldTime).toFloat()

                val calcAdvertisingOffsetMs = 2f
                // Removes a fixed 2 ms advertising offset and halves the rest: a 102 ms round trip
                // gives 50 ms and is accepted, while 502 ms gives 250 ms and fails the < 250
                // check.
                val calcLatency: Float = (roundTripTimeMs.toFloat() - calcAdvertisingOffsetMs) / 2f
                if (calcLatency < 250f) {
                    device.latency = calcLatency
                    val correctedTimeStamp = CorrectedTimestamp(data, calcLatency, bpm, numerator)
                    device.sync.correctedTimeStamp = correctedTimeStamp.value
                    // Each accepted reply sends another sync message at once, so round trips
                    // repeat for as long as latencies stay under 250 ms.
                    sendSynchronizationBeatTime(gattManager, deviceAddress, listener)
                } else {
                    SbLog.logw(TAG, "SBP ignoring long latency: ${calcLatency}")
                    // Latency is stored even when rejected; marking the device unstable makes
                    // updateSyncIntervalForAll report 0.5.
                    device.latency = calcLatency
                    device.sync.reset()
                    updateStableSyncStateForSbDevice(false, device, initializedDevices, devices, listener)
                }
            } else {
                SbLog.loge(TAG, "trying to parse the round-trip with a non-syncable device: ${deviceAddress}")
            }
        } else {
            SbLog.loge(TAG, "trying to parse the round-trip with an unknown device: ${deviceAddress}")
        }
    }

    fun sendSynchronizationBeatTime(gattManager: GattManager, deviceAddress: String, listener: GattManagerListener?) {
        // With no listener, the message carries 0f as the time stamp and 0.0 as the beat time.
        gattManager.sendClassicSyncMessage(deviceAddress,
            listener?.onMetronomeTimeStampRequested() ?: 0f, // get time stamp
            listener?.onMetronomeBeatTimeRequested() ?: 0.0)  // get beat time
    }

    /*  on the Pulse, for SBP,  the update interval is 4 seconds         */
    override
    /**
     * Each initialized ClassicSyncDevice is reset and marked unstable, and each one pushes 0.5 to
     * the listener; with null devices nothing changes and the listener is not called.
     */
    fun updateStableStateAndSyncParameters(initializedDevices: ArrayList<BleDevice>, devices: SbDevicesManager?, listener: GattManagerListener?) {
        for (device in initializedDevices) {
            if (devices != null) {
                val sbDevice =  devices.newSync[device.getMacAddress()]
                if (sbDevice != null && sbDevice is ClassicSyncDevice) { // need to be able to sync in order to configure to sync
                    sbDevice.sync.reset()
                    updateStableSyncStateForSbDevice(false, sbDevice, initializedDevices, devices, listener)
                }
            }
        }
    }

    override
    fun updateStableSyncStateForSbDevice(isSyncStateStable: Boolean, device: SbDevice?, initializedDevices: ArrayList<BleDevice>, devices: SbDevicesManager, listener: GattManagerListener?) {
        // A null device or one that is not a ClassicSyncDevice changes nothing, and the interval
        // is left as it is.
        if (device is ClassicSyncDevice) {
            device.sync.queue.isStable = isSyncStateStable
            updateSyncIntervalForAll(isSyncStateStable, initializedDevices, devices, listener);
        }
    }

    override
    fun updateSyncIntervalForAll(isSyncStateStable: Boolean, initializedDevices: ArrayList<BleDevice>, devices: SbDevicesManager, listener: GattManagerListener?) {
        if (isSyncStateStable) {
            // see if all the initialized devices are at least SBP and are stable sync state
            // then can safely speed up the sync interval
            for (initializedDevice in initializedDevices) {
                val sbDevice = devices.newSync[initializedDevice.getMacAddress()]
                sbDevice?.let {
                    // Because let is inline, these returns leave the whole method: one missing,
                    // non-dynamic, non-ClassicSyncDevice or unstable device skips the listener
                    // call entirely.
                    if (!it.supportsDynamicSyncInterval || sbDevice !is ClassicSyncDevice) return
                    if (!sbDevice.sync.queue.isStable) {
                        return
                    }
                } ?: return
            }
        }
        // An empty initializedDevices list passes the check, so a stable request then reports 4;
        // an unstable request reports 0.5 without any check.
        val syncInterval = if (isSyncStateStable) {
            4f
        } else {
            0.5f
        }
        listener?.setSBPSyncInterval(syncInterval)
    }
}
