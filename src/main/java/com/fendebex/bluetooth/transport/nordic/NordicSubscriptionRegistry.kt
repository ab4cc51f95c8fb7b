/*
 * Keeps a reference-counted subscription record per characteristic, with all state guarded by one
 * lock. acquire and release return decisions telling the caller whether a remote enable or disable
 * is needed. An enable is confirmed with commitEnabled or undone with rollback, and a NeedsDisable
 * can be undone with restore. Each decision carries connection and service generation stamps, so
 * work finished after a reconnect or after invalidateServices is refused. desiredEnablements lists
 * every held record that is not yet enabled.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleSubscriptionType

internal class NordicSubscriptionRegistry {
    private val lock = Any()
    private val records = mutableMapOf<BleCharacteristic, Record>()
    /**
     * Stamped into every Enablement and NeedsDisable and changed only by invalidateServices; clear
     * leaves it as it is.
     */
    private var serviceGeneration = 0L

    data class Enablement(
        val key: BleCharacteristic,
        val type: BleSubscriptionType,
        val connectionGeneration: Long,
        val serviceGeneration: Long,
    )

    sealed interface Acquisition {
        data object AlreadyEnabled : Acquisition
        data class NeedsEnable(val enablement: Enablement) : Acquisition
        data object TypeConflict : Acquisition
    }

    sealed interface Release {
        data object Missing : Release
        data object RemovedDisabled : Release
        data object Retained : Release
        data class NeedsDisable(
            val key: BleCharacteristic,
            val type: BleSubscriptionType,
            val connectionGeneration: Long,
            val serviceGeneration: Long,
        ) : Release
    }

    /**
     * referenceCount counts holders that share one type; isEnabled becomes true only through
     * commitEnabled or restore.
     */
    private data class Record(
        val type: BleSubscriptionType,
        var referenceCount: Int,
        var isEnabled: Boolean,
    )

    fun getCurrentServiceGeneration(): Long = synchronized(lock) {
        serviceGeneration
    }

    fun acquire(
        key: BleCharacteristic,
        type: BleSubscriptionType,
        connectionGeneration: Long,
    ): Acquisition = synchronized(lock) {
        val record = records[key]
        // A new key starts with one holder and disabled, so the caller must enable it and then
        // commit or roll back.
        if (record == null) {
            records[key] = Record(type = type, referenceCount = 1, isEnabled = false)
            return Acquisition.NeedsEnable(
                Enablement(
                    key = key,
                    type = type,
                    connectionGeneration = connectionGeneration,
                    serviceGeneration = serviceGeneration,
                )
            )
        }
        // The count is left unchanged here, so TypeConflict needs no rollback.
        if (record.type != type) {
            Acquisition.TypeConflict
        } else {
            // Holders are counted even while an enable is still pending; a second acquirer during
            // that window also gets NeedsEnable and its count goes from 1 to 2.
            record.referenceCount += 1
            if (record.isEnabled) {
                Acquisition.AlreadyEnabled
            } else {
                Acquisition.NeedsEnable(
                    Enablement(
                        key = key,
                        type = type,
                        connectionGeneration = connectionGeneration,
                        serviceGeneration = serviceGeneration,
                    )
                )
            }
        }
    }

    fun rollback(acquisition: Acquisition.NeedsEnable) {
        synchronized(lock) {
            val record = records[acquisition.enablement.key] ?: return
            if (record.type != acquisition.enablement.type) return
            // With a count of 2 the record stays at 1; only the last holder's rollback removes it.
            record.referenceCount -= 1
            if (record.referenceCount <= 0) {
                records.remove(acquisition.enablement.key)
            }
        }
    }

    fun commitEnabled(
        enablement: Enablement,
        currentConnectionGeneration: Long,
        managerReady: Boolean,
    ): Boolean = synchronized(lock) {
        // If acquire ran at service generation 3 and invalidateServices then raised it to 4, the
        // commit fails. The record stays disabled and desiredEnablements still lists it.
        if (enablement.connectionGeneration != currentConnectionGeneration ||
            enablement.serviceGeneration != serviceGeneration ||
            !managerReady
        ) {
            return false
        }
        val record = records[enablement.key] ?: return false
        // The key may have been released and acquired again with another type since the enablement
        // was issued.
        if (record.type != enablement.type || record.referenceCount <= 0) return false
        record.isEnabled = true
        true
    }

    /**
     * Stamps each result with the given connection generation and the current service generation,
     * so results can be passed straight to commitEnabled.
     */
    fun desiredEnablements(connectionGeneration: Long): List<Enablement> = synchronized(lock) {
        records.mapNotNull { (key, record) ->
            if (record.referenceCount <= 0 || record.isEnabled) {
                null
            } else {
                Enablement(
                    key = key,
                    type = record.type,
                    connectionGeneration = connectionGeneration,
                    serviceGeneration = serviceGeneration,
                )
            }
        }
    }

    fun release(key: BleCharacteristic, connectionGeneration: Long): Release = synchronized(lock) {
        val record = records[key] ?: return Release.Missing
        // A count of 3 drops to 2 and returns Retained; only the last holder removes the record.
        if (record.referenceCount > 1) {
            record.referenceCount -= 1
            return Release.Retained
        }
        records.remove(key)
        // The record was never committed, so no remote disable is needed.
        if (!record.isEnabled) return Release.RemovedDisabled
        Release.NeedsDisable(
            key = key,
            type = record.type,
            connectionGeneration = connectionGeneration,
            serviceGeneration = serviceGeneration,
        )
    }

    fun restore(
        release: Release.NeedsDisable,
        currentConnectionGeneration: Long,
        managerReady: Boolean,
    ): Boolean = synchronized(lock) {
        // The enabled state survives only if connection and services are unchanged since the release.
        val canPreserveEnable = release.connectionGeneration == currentConnectionGeneration &&
            release.serviceGeneration == serviceGeneration &&
            managerReady
        // If the key was acquired again in the meantime, the existing record is left as it is and
        // its count is not raised. canPreserveEnable is still returned.
        if (records[release.key] == null) {
            records[release.key] = Record(
                type = release.type,
                referenceCount = 1,
                isEnabled = canPreserveEnable,
            )
        }
        canPreserveEnable
    }

    fun invalidateServices(): Long = synchronized(lock) {
        serviceGeneration += 1
        // Counts are kept, so every held record shows up in desiredEnablements again.
        records.values.forEach { it.isEnabled = false }
        serviceGeneration
    }

    fun clear() {
        synchronized(lock) {
            // The service generation survives, and any later commit fails because its record is
            // gone.
            records.clear()
        }
    }
}
