package com.fendebex.pulse.ui.settings.device

import com.parse.ParseObject
import com.fendebex.devices.SbDevice
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache of firmware update lookups keyed by MAC address. A stored snapshot is used
 * only while the device firmware revision still matches the one it was stored with.
 */
object FirmwareUpdateCache {

    /**
     * Keys are uppercased, so "aa:bb" and "AA:BB" share one entry.
     */
    private val snapshotsByMacAddress = ConcurrentHashMap<String, FirmwareUpdateSnapshot>()

    fun get(device: SbDevice?): FirmwareUpdateSnapshot? {
        val address = device?.macAddress?.normalizedMacAddress() ?: return null
        val snapshot = snapshotsByMacAddress[address] ?: return null
        if (snapshot.deviceFirmwareRevision != device.firmwareRevision.toString()) {
            // The two-argument remove evicts only this snapshot, so a newer one put concurrently
            // is kept.
            snapshotsByMacAddress.remove(address, snapshot)
            return null
        }
        return snapshot
    }

    fun put(
        device: SbDevice,
        parseObject: ParseObject?,
        firmwareComparison: Int,
    ) {
        val address = device.macAddress.normalizedMacAddress()
        snapshotsByMacAddress[address] = FirmwareUpdateSnapshot(
            deviceFirmwareRevision = device.firmwareRevision.toString(),
            parseObject = parseObject,
            firmwareComparison = firmwareComparison,
        )
    }

    private fun String.normalizedMacAddress(): String = uppercase(Locale.ROOT)
}
