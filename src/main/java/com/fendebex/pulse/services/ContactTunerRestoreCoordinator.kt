/*
 * Runs suspend operations one at a time for each normalized contact tuner serial, while different
 * serials can run at once. A shared map holds one Mutex per serial. It creates the Mutex on first
 * use and never removes it.
 */
package com.fendebex.pulse.services

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex

internal object ContactTunerRestoreCoordinator {
    private val serialLocks = ConcurrentHashMap<String, Mutex>()

    // Runs the operation while holding the lock for the normalized serial; returns null for an invalid serial.
    suspend fun <T> withSerial(serialNumber: String?, operation: suspend () -> T): T? {
        val normalizedSerial = serialNumber?.let(::normalizeContactTunerSerial) ?: return null
        val mutex = lockForSerial(normalizedSerial)
        mutex.lock()
        try {
            return operation()
        } finally {
            // The unlock sits in finally, so a throwing or cancelled operation still frees the
            // serial.
            mutex.unlock()
        }
    }

    private fun lockForSerial(normalizedSerial: String): Mutex {
        serialLocks[normalizedSerial]?.let { return it }
        val created = Mutex()
        // If another caller stored a mutex first, putIfAbsent returns that one, so both callers
        // share a single lock.
        return serialLocks.putIfAbsent(normalizedSerial, created) ?: created
    }

}
