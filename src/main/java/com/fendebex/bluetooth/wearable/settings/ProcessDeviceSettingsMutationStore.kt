/*
 * Keeps pending settings mutations in memory for each wearable, holding at most one entry per
 * field, with every public call run under one coroutine mutex so that enqueue, seeding, loading,
 * acknowledging and clearing never interleave. Each new pending entry takes the next token from a
 * counter shared by all devices. Acknowledge removes an entry only while its token still matches,
 * so a newer write to the same field survives the acknowledgement of an older one. Empty batches
 * and batches with a repeated field are rejected before any state changes.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProcessDeviceSettingsMutationStore : DeviceSettingsMutationStore {
    private val mutex = Mutex()
    /**
     * The inner map is keyed by field, so replacing a field keeps its first-insertion position and
     * load returns fields in the order they were first queued.
     */
    private val entries = LinkedHashMap<WearableIdentity, LinkedHashMap<DeviceSettingsField, PendingDeviceSettingsMutation>>()
    private var nextToken = 1L

    override suspend fun enqueue(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
        source: DeviceSettingsMutationSource,
    ): BleResult<List<PendingDeviceSettingsMutation>> = mutex.withLock {
        // The non-local return exits the withLock block and releases the mutex, and because it
        // happens before getOrPut, a rejected batch creates no empty device entry.
        validateUnique(mutations)?.let { return it }
        val deviceEntries = entries.getOrPut(identity) { LinkedHashMap() }
        // A later enqueue overwrites the same field with a fresh token, for example token 3
        // becomes token 7, which makes a pending acknowledgement of token 3 a no-op.
        val pending = mutations.map { mutation ->
            PendingDeviceSettingsMutation(mutation, source, nextToken()).also { deviceEntries[mutation.field] = it }
        }
        BleResult.Success(pending.toList())
    }

    override suspend fun seedDefaultsIfAbsent(
        identity: WearableIdentity,
        mutations: List<DeviceSettingsMutation>,
    ): BleResult<List<PendingDeviceSettingsMutation>> = mutex.withLock {
        validateUnique(mutations)?.let { return it }
        val deviceEntries = entries.getOrPut(identity) { LinkedHashMap() }
        val pending = mutations.map { mutation ->
            deviceEntries.getOrPut(mutation.field) {
                PendingDeviceSettingsMutation(
                    mutation = mutation,
                    source = DeviceSettingsMutationSource.FIRST_CONNECTION_DEFAULT,
                    token = nextToken(),
                )
            }
        }
        BleResult.Success(pending.toList())
    }

    override suspend fun load(
        identity: WearableIdentity,
    ): BleResult<List<PendingDeviceSettingsMutation>> = mutex.withLock {
        BleResult.Success(entries[identity]?.values?.toList().orEmpty())
    }

    override suspend fun acknowledge(
        identity: WearableIdentity,
        entries: List<PendingDeviceSettingsMutation>,
    ): BleResult<Unit> = mutex.withLock {
        val deviceEntries = this.entries[identity] ?: return BleResult.Success(Unit)
        // Tokens are compared for each field, so acknowledging token 3 while the stored entry
        // holds token 7 keeps that entry.
        entries.forEach { acknowledged ->
            val current = deviceEntries[acknowledged.field]
            // Only drop the entry if it has not been replaced by a newer mutation.
            if (current?.token == acknowledged.token) deviceEntries.remove(acknowledged.field)
        }
        // Dropping the emptied device map keeps no empty entries, and load still returns an empty
        // list for this identity.
        if (deviceEntries.isEmpty()) this.entries.remove(identity)
        BleResult.Success(Unit)
    }

    override suspend fun clear(identity: WearableIdentity): BleResult<Unit> = mutex.withLock {
        entries.remove(identity)
        BleResult.Success(Unit)
    }

    private fun validateUnique(mutations: List<DeviceSettingsMutation>): BleResult.Failure? {
        // Reports the first repeated field in grouping order, and that field name goes into the
        // failure details.
        val duplicate = mutations.groupingBy { it.field }.eachCount().entries.firstOrNull { it.value > 1 }?.key
        if (mutations.isNotEmpty() && duplicate == null) return null
        return BleResult.Failure(BleFailure(
            code = BleFailureCode.DEVICE_SETTING_QUEUE_FAILED,
            diagnosticMessage = if (mutations.isEmpty()) "A pending settings batch must not be empty." else "A pending settings batch must contain unique fields.",
            operation = OPERATION_ENQUEUE,
            details = duplicate?.let { mapOf(DETAIL_FIELD to it.name) }.orEmpty(),
        ))
    }

    private fun nextToken(): Long {
        val current = nextToken
        // Exhausting the counter throws IllegalStateException instead of returning a BleResult
        // failure.
        check(current > 0L && current < Long.MAX_VALUE) { "The process settings mutation token space is exhausted." }
        nextToken = current + 1L
        return current
    }

    private companion object {
        const val OPERATION_ENQUEUE = "wearable.settings.queue"
        const val DETAIL_FIELD = "field"
    }
}
