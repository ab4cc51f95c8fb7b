/*
 * Persists queues of pending settings mutations per wearable identity, with every operation
 * reporting failure through BleResult instead of throwing. Callers load, seed or enqueue entries,
 * then acknowledge delivered entries; clear drops all entries for one identity.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

/**
 * Durable store for pending Device Settings mutations.
 */
interface DeviceSettingsMutationStore {
    suspend fun load(
        identity: WearableIdentity,
    ): BleResult<List<PendingDeviceSettingsMutation>>

    suspend fun seedDefaultsIfAbsent(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
    ): BleResult<List<PendingDeviceSettingsMutation>>

    /**
     * Unlike seeding, enqueuing records a source for the batch.
     */
    suspend fun enqueue(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        source: DeviceSettingsMutationSource,
    ): BleResult<List<PendingDeviceSettingsMutation>>

    /**
     * Takes stored PendingDeviceSettingsMutation entries rather than raw mutations, so
     * acknowledgement matches entries already persisted.
     */
    suspend fun acknowledge(
        identity: WearableIdentity,
        entries: List<PendingDeviceSettingsMutation>,
    ): BleResult<Unit>

    suspend fun clear(identity: WearableIdentity): BleResult<Unit>
}
