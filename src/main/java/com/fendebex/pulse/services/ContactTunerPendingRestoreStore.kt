/*
 * Keeps a journal of restore handles for each contact tuner serial in SharedPreferences, stored as
 * one JSON object holding a schema version, the serial and a list of token and state entries.
 * Every public call goes through withSerial, which normalizes the serial, switches to the storage
 * dispatcher and holds one mutex for the whole read, change and write. mark adds an entry with a
 * fresh token, transitionToRestorePending moves a claim to restore-pending, and clearPending
 * removes an entry. Stored data that does not decode is replaced by a single restore-pending
 * entry, so unreadable data still reads as pending.
 */
package com.fendebex.pulse.services

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * The preferences and dispatcher are passed in, while shared builds the process-wide instance from
 * the application context.
 */
internal class ContactTunerPendingRestoreStore(
    private val preferences: SharedPreferences,
    private val storageDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        private const val PREFERENCES_NAME = "contact_tuner_pending_restore_v1"
        private const val PREFERENCE_KEY_PREFIX = "pending_"
        /**
         * decodeCurrentJournal accepts only this exact version, so an absent version (read as -1)
         * or any other number sends the data through recovery.
         */
        private const val SCHEMA_VERSION = 2
        private const val UNKNOWN_SCHEMA_VERSION = -1
        private const val KEY_VERSION = "version"
        private const val KEY_SERIAL_NUMBER = "serial_number"
        private const val KEY_ENTRIES = "entries"
        private const val KEY_TOKEN = "token"
        private const val KEY_STATE = "state"

        @Volatile
        private var instance: ContactTunerPendingRestoreStore? = null

        fun shared(context: Context): ContactTunerPendingRestoreStore {
            return instance ?: synchronized(this) {
                instance ?: ContactTunerPendingRestoreStore(
                    context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                ).also { instance = it }
            }
        }
    }

    /**
     * Serializes read-modify-write sequences within this instance only, so two operations on it
     * cannot interleave their reads and commits.
     */
    private val accessMutex = Mutex()

    /**
     * Claims and pending marks share mark and differ only in the state of the new entry.
     */
    suspend fun markClaimInProgress(serialNumber: String): ContactTunerPendingRestoreHandle? =
        mark(serialNumber, ContactTunerPendingRestoreState.CLAIM_IN_PROGRESS)

    suspend fun markPending(serialNumber: String): ContactTunerPendingRestoreHandle? =
        mark(serialNumber, ContactTunerPendingRestoreState.RESTORE_PENDING)

    suspend fun transitionToRestorePending(
        claim: ContactTunerPendingRestoreHandle
    ): ContactTunerPendingRestoreHandle? {
        // Only claim handles can transition, and any other state returns null without touching
        // storage.
        if (claim.state != ContactTunerPendingRestoreState.CLAIM_IN_PROGRESS) {
            return null
        }
        return withSerial(claim.serialNumber, null) { normalizedSerial, key ->
            val journal = readOrRepairJournal(normalizedSerial, key).toMutableList()
            // Matching on both token and state means a claim that was already transitioned or
            // cleared no longer matches, so a repeated call returns null.
            val index = journal.indexOfFirst {
                it.token == claim.token && it.state == claim.state
            }
            if (index < 0) return@withSerial null
            val restored = journal[index].copy(
                state = ContactTunerPendingRestoreState.RESTORE_PENDING
            )
            journal[index] = restored
            // The new handle is returned only when the commit succeeds, and otherwise the changed
            // list is discarded.
            if (persistJournal(key, normalizedSerial, journal)) restored else null
        }
    }

    /**
     * Returns false for an invalid serial, for a handle whose token and state pair is absent, or
     * for a failed commit.
     */
    suspend fun clearPending(handle: ContactTunerPendingRestoreHandle): Boolean =
        withSerial(handle.serialNumber, false) { normalizedSerial, key ->
            val journal = readOrRepairJournal(normalizedSerial, key).toMutableList()
            val index = journal.indexOfFirst {
                it.token == handle.token && it.state == handle.state
            }
            if (index < 0) return@withSerial false
            journal.removeAt(index)
            // The key is deleted rather than left with an empty list, because decodeCurrentJournal
            // treats an empty entries array as corrupt and would recover it as pending.
            return@withSerial if (journal.isEmpty()) {
                removeJournal(key)
            } else {
                persistJournal(key, normalizedSerial, journal)
            }
        }

    /**
     * Even a read can rewrite storage, because readOrRepairJournal persists a recovery entry when
     * the stored data does not decode.
     */
    suspend fun loadAll(serialNumber: String): List<ContactTunerPendingRestoreHandle> =
        withSerial(serialNumber, emptyList()) { normalizedSerial, key ->
            readOrRepairJournal(normalizedSerial, key).toList()
        }

    /**
     * Any entry counts, so a claim still in progress also makes this true.
     */
    suspend fun isPending(serialNumber: String): Boolean = loadAll(serialNumber).isNotEmpty()

    private suspend fun mark(
        serialNumber: String,
        state: ContactTunerPendingRestoreState
    ): ContactTunerPendingRestoreHandle? =
        withSerial(serialNumber, null) { normalizedSerial, key ->
            val journal = readOrRepairJournal(normalizedSerial, key).toMutableList()
            // Draws random UUIDs until one is not already used as a token in this journal.
            val token = generateSequence { UUID.randomUUID().toString() }
                .first { candidate -> journal.none { it.token == candidate } }
            val handle = ContactTunerPendingRestoreHandle(
                serialNumber = normalizedSerial,
                token = token,
                state = state
            )
            journal.add(handle)
            if (persistJournal(key, normalizedSerial, journal)) handle else null
        }

    private suspend fun <T> withSerial(
        serialNumber: String,
        invalidSerialResult: T,
        operation: (serialNumber: String, preferenceKey: String) -> T
    ): T {
        // An invalid serial returns the caller's fallback at once, with no dispatcher switch and
        // no lock.
        val normalizedSerial = normalizeContactTunerSerial(serialNumber) ?: return invalidSerialResult
        return withContext(storageDispatcher) {
            accessMutex.withLock {
                operation(normalizedSerial, "$PREFERENCE_KEY_PREFIX$normalizedSerial")
            }
        }
    }

    /**
     * Missing storage is an idle state. Corrupt storage is rewritten to a
     * recovery journal holding a single restore-pending entry.
     */
    private fun readOrRepairJournal(
        normalizedSerial: String,
        key: String
    ): List<ContactTunerPendingRestoreHandle> {
        // An absent key means nothing is pending for this serial.
        if (!preferences.contains(key)) {
            return emptyList()
        }
        val encoded = readEncodedJournal(key)
        decodeCurrentJournal(normalizedSerial, encoded)?.let { return it }

        val recovered = ContactTunerPendingRestoreHandle(
            serialNumber = normalizedSerial,
            token = recoverToken(encoded),
            state = ContactTunerPendingRestoreState.RESTORE_PENDING
        )
        // The write result is ignored: the recovered entry is returned even if the commit fails,
        // and the next read then runs recovery again.
        persistJournal(
            key = key,
            normalizedSerial = normalizedSerial,
            journal = listOf(recovered)
        )
        return listOf(recovered)
    }

    private fun readEncodedJournal(key: String): String? =
        try {
            // A non-string value under the key raises ClassCastException, which is read as null
            // and leads to recovery.
            preferences.getString(key, null)
        } catch (_: ClassCastException) {
            null
        }

    private fun decodeCurrentJournal(
        normalizedSerial: String,
        encoded: String?
    ): List<ContactTunerPendingRestoreHandle>? {
        if (encoded == null) return null
        return try {
            val json = JSONObject(encoded)
            // For example, data stored for serial "A1" but read under key pending_B2, or data with
            // version 1, is rejected and recovered.
            if (json.optInt(KEY_VERSION, UNKNOWN_SCHEMA_VERSION) != SCHEMA_VERSION ||
                json.optString(KEY_SERIAL_NUMBER) != normalizedSerial
            ) {
                return null
            }
            val entries = json.getJSONArray(KEY_ENTRIES)
            if (entries.length() == 0) return null
            val tokens = linkedSetOf<String>()
            buildList(entries.length()) {
                repeat(entries.length()) { index ->
                    val entry = entries.getJSONObject(index)
                    val token = entry.optString(KEY_TOKEN)
                    // A blank or missing token, or a token repeated within the list, makes the
                    // whole journal invalid rather than only that entry.
                    if (token.isBlank() || !tokens.add(token)) return null
                    val state = try {
                        // The state string must exactly match an enum constant name, and any other
                        // text rejects the journal.
                        ContactTunerPendingRestoreState.valueOf(entry.optString(KEY_STATE))
                    } catch (_: IllegalArgumentException) {
                        return null
                    }
                    add(
                        ContactTunerPendingRestoreHandle(
                            serialNumber = normalizedSerial,
                            token = token,
                            state = state
                        )
                    )
                }
            }
        } catch (_: JSONException) {
            null
        }
    }

    /**
     * Reuses a top-level token if present, otherwise the first entry's token, so a handle a caller
     * already holds can still match after recovery, and uses a random UUID when neither exists or
     * the text is not JSON.
     */
    private fun recoverToken(encoded: String?): String {
        return try {
            val json = encoded?.let { JSONObject(it) }
            val legacyToken = json?.optString(KEY_TOKEN)
            if (!legacyToken.isNullOrBlank()) return legacyToken
            val legacyEntries = json?.optJSONArray(KEY_ENTRIES)
            val legacyEntryToken = legacyEntries?.optJSONObject(0)?.optString(KEY_TOKEN)
            if (!legacyEntryToken.isNullOrBlank()) legacyEntryToken else UUID.randomUUID().toString()
        } catch (_: JSONException) {
            UUID.randomUUID().toString()
        }
    }

    private fun persistJournal(
        key: String,
        normalizedSerial: String,
        journal: List<ContactTunerPendingRestoreHandle>
    ): Boolean {
        val encodedEntries = JSONArray()
        journal.forEach { handle ->
            encodedEntries.put(
                JSONObject()
                    .put(KEY_TOKEN, handle.token)
                    .put(KEY_STATE, handle.state.name)
            )
        }
        val encoded = JSONObject()
            .put(KEY_VERSION, SCHEMA_VERSION)
            .put(KEY_SERIAL_NUMBER, normalizedSerial)
            .put(KEY_ENTRIES, encodedEntries)
            .toString()
        // commit writes synchronously on the storage dispatcher and reports whether the write
        // succeeded, which callers turn into null or false.
        return preferences.edit().putString(key, encoded).commit()
    }

    private fun removeJournal(key: String): Boolean =
        preferences.edit().remove(key).commit()
}

internal fun normalizeContactTunerSerial(serialNumber: String): String? =
    serialNumber.trim { it == '\u0000' || it.isWhitespace() }.takeIf { it.isNotEmpty() }
