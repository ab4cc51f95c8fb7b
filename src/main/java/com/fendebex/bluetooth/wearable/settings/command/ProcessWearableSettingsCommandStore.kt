/*
 * Holds pending settings commands in memory for each wearable, at most one per command key, behind
 * a single mutex. Each enqueue issues a fresh lease token. Acknowledge removes an entry only if
 * both its key and token still match, so a command replaced by a newer enqueue survives
 * acknowledgement of the older one.
 */
package com.fendebex.bluetooth.wearable.settings.command

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProcessWearableSettingsCommandStore : WearableSettingsCommandStore {
    private val mutex = Mutex()
    private val entries =
        linkedMapOf<
            WearableIdentity,
            LinkedHashMap<WearableSettingsCommandKey, PendingWearableSettingsCommand>,
        >()
    /**
     * Tokens start at 1 and only grow, which satisfies the positive-token rule of
     * PendingWearableSettingsCommand.
     */
    private var nextToken = 1L

    override suspend fun enqueue(
        identity: WearableIdentity,
        command: WearableSettingsCommand,
    ): BleResult<PendingWearableSettingsCommand> = mutex.withLock {
        val pending = PendingWearableSettingsCommand(
            command = command,
            token = nextLeaseToken(),
        )
        // Re-enqueueing a key overwrites its entry with a new token but keeps the key's original
        // position in load order.
        entries.getOrPut(identity) { linkedMapOf() }[command.key] = pending
        BleResult.Success(pending)
    }

    override suspend fun load(
        identity: WearableIdentity,
    ): BleResult<List<PendingWearableSettingsCommand>> = mutex.withLock {
        BleResult.Success(entries[identity]?.values?.toList().orEmpty())
    }

    override suspend fun acknowledge(
        identity: WearableIdentity,
        entry: PendingWearableSettingsCommand,
    ): BleResult<Unit> = mutex.withLock {
        val map = entries[identity] ?: return@withLock BleResult.Success(Unit)
        // Example: one key is enqueued with token 1 and then token 2, so acknowledging token 1
        // leaves the token 2 entry in place.
        if (map[entry.key]?.token == entry.token) {
            map.remove(entry.key)
        }
        // Drops the empty per-wearable map so identities with no commands do not accumulate.
        if (map.isEmpty()) {
            entries.remove(identity)
        }
        BleResult.Success(Unit)
    }

    override suspend fun clear(identity: WearableIdentity): BleResult<Unit> = mutex.withLock {
        entries.remove(identity)
        BleResult.Success(Unit)
    }

    private fun nextLeaseToken(): Long {
        val token = nextToken
        // Throws instead of wrapping around, and withLock still releases the mutex.
        check(token > 0L && token != Long.MAX_VALUE) {
            "The process settings command token space is exhausted."
        }
        nextToken = token + 1L
        return token
    }
}
