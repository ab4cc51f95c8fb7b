package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest

/**
 * In-memory handoff of pending initial-sync requests, keyed by the exact
 * handle session, identity and connection generation.
 */
object NordicInitialSyncOutbox {

    private val lock = Any()
    private val pending = mutableMapOf<NordicInitialSyncKey, WearableInitialSyncRequest>()

    fun enqueue(request: WearableInitialSyncRequest): NordicInitialSyncKey {
        // Built before taking the lock, so a mismatched request throws without touching the map.
        val key = NordicInitialSyncKey.from(request)
        synchronized(lock) {
            val current = pending[key]
            // An older service generation never replaces a newer pending request.
            if (current == null || request.serviceGeneration >= current.serviceGeneration) {
                pending[key] = request
            }
        }
        return key
    }

    fun peek(key: NordicInitialSyncKey): WearableInitialSyncRequest? =
        synchronized(lock) { pending[key] }

    /**
     * Removes and returns the request; returns null when nothing is pending.
     */
    fun consume(key: NordicInitialSyncKey): WearableInitialSyncRequest? =
        synchronized(lock) { pending.remove(key) }

    fun removeHandleSession(handleSessionId: Long) {
        synchronized(lock) {
            // Drops every key for this session, whatever its identity or connection generation.
            pending.keys.removeAll { it.handleSessionId == handleSessionId }
        }
    }

    internal fun size(): Int = synchronized(lock) { pending.size }
}
