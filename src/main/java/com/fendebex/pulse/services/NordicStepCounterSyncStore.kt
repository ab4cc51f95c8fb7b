/*
 * Tracks which step-counter records each device address has already accepted. Addresses are
 * trimmed and upper-cased, and the keys are stored as a string set in private SharedPreferences.
 * unseen filters a batch without writing anything; markAccepted adds the keys and commits.
 * withAddressLock serializes suspend work per address, so a check-then-mark sequence can run as
 * one section.
 */
package com.fendebex.pulse.services

import android.content.Context
import android.content.SharedPreferences

import com.fendebex.bluetooth.wearable.stepcounter.WearableStepCounterRecord

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NordicStepCounterSyncStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE,
    )

    internal suspend fun <T> withAddressLock(address: String, action: suspend () -> T): T {
        val mutex = addressLocks.getOrPut(normalize(address)) { Mutex() }
        // Mutex is not reentrant, so nesting withAddressLock for the same address suspends
        // forever.
        mutex.withLock { return action() }
    }

    @Synchronized
    fun unseen(address: String, records: List<WearableStepCounterRecord>): List<WearableStepCounterRecord> {
        val key = normalize(address)
        val seen = preferences.getStringSet(key, emptySet()).orEmpty().toMutableSet()
        // add returns false for keys already present, so a record repeated inside the batch is
        // also kept only once.
        return records.filter { record ->
            seen.add(recordKey(record))
        }
    }

    fun markAccepted(address: String, records: List<WearableStepCounterRecord>): Boolean {
        synchronized(this) {
            // An empty batch reports success without touching preferences.
            if (records.isEmpty()) return true
            val key = normalize(address)
            val seen = preferences.getStringSet(key, emptySet()).orEmpty().toMutableSet()
            records.forEach { record -> seen.add(recordKey(record)) }
            // Keep only the newest keys, ordered by their start time.
            val bounded = seen.toList()
                .sortedBy { it.substringBefore(':').toLongOrNull() ?: Long.MIN_VALUE }
                .takeLast(MAX_KEYS)
                .toSet()
            // commit writes synchronously and returns false if the write fails.
            return preferences.edit().putStringSet(key, bounded).commit()
        }
    }

    private fun recordKey(record: WearableStepCounterRecord): String {
        // The same time range with a different step count yields a new key.
        return "${record.startEpochSeconds}:${record.endEpochSeconds}:${record.steps}"
    }

    private fun normalize(address: String): String = address.trim().uppercase(Locale.ROOT)

    companion object {
        private const val PREFERENCES = "nordic_step_counter_sync"
        private const val MAX_KEYS = 8_192
        // Shared by all store instances; entries are never removed.
        private val addressLocks = ConcurrentHashMap<String, Mutex>()
    }
}
