/*
 * Keeps, for each wearable address, the latest pending setting change per field as a JSON string
 * under one shared-preferences key, and stamps each change with a token drawn from a counter
 * stored in the same document. Every public operation runs through withStoreLock: it loads the
 * document, changes it in memory and writes it back with a synchronous commit. enqueue overwrites
 * fields, seedDefaultsIfAbsent fills only missing fields, and acknowledge removes an entry only
 * while its token still matches. A newer enqueue for a field therefore survives the
 * acknowledgement of an older one. Decode and commit problems come back as retryable failures
 * instead of exceptions.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import android.content.SharedPreferences

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationSource
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.PendingDeviceSettingsMutation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Persistent compare-and-acknowledge store for desired device-setting targets.
 *
 * Keeps one latest pending value per field for each device, stored as a
 * versioned JSON document in shared preferences.
 */
class SharedPreferencesDeviceSettingsMutationStore
    /**
     * The preferences are looked up on the application context, and the passed context is not kept
     * as a property. A caller may supply other preferences and another dispatcher instead.
     */
    constructor(
        context: Context,
        private val preferences: SharedPreferences =
            context.applicationContext.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE,
            ),
        private val storageDispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) : DeviceSettingsMutationStore {
        // One monitor for every device, so operations on different devices also run one at a time;
        // it makes each load-modify-persist sequence atomic only within this instance.
        private val lock = Any()

        // Each mutation gets a fresh token and replaces any entry for its field. Example:
        // nextToken 5 with A already pending at token 3; enqueue [A, B] stores A=5 and B=6 and
        // leaves nextToken 7. If the commit fails, the changed document is discarded and the
        // failure is returned.
        override suspend fun enqueue(
            identity: WearableIdentity,
            mutations: List<DeviceSettingsMutation>,
            source: DeviceSettingsMutationSource,
        ): BleResult<List<PendingDeviceSettingsMutation>> =
            withStoreLock {
                // Validation comes before loading, so an empty or duplicate batch fails without
                // reading storage.
                validateUnique(identity, mutations)?.let { return@withStoreLock it }
                val document =
                    when (val loaded = loadDocument(identity)) {
                        is StoreValue.Failure -> return@withStoreLock loaded.result
                        is StoreValue.Success -> loaded.value
                    }
                // Entries are returned in input order. A replaced field keeps its original
                // position in the LinkedHashMap, because re-putting an existing key does not
                // change insertion order.
                val accepted =
                    mutations.map { mutation ->
                        PendingDeviceSettingsMutation(
                            mutation = mutation,
                            source = source,
                            token = document.takeToken(),
                        ).also { entry ->
                            document.entries[entry.field] = entry
                        }
                    }
                persist(identity, document, accepted)
            }

        // An entry that already exists is returned as stored, whatever its source or value. Only
        // absent fields get a new entry tagged FIRST_CONNECTION_DEFAULT, so the result can mix old
        // and new entries.
        override suspend fun seedDefaultsIfAbsent(
            identity: WearableIdentity,
            mutations: List<DeviceSettingsMutation>,
        ): BleResult<List<PendingDeviceSettingsMutation>> =
            withStoreLock {
                validateUnique(identity, mutations)?.let { return@withStoreLock it }
                val document =
                    when (val loaded = loadDocument(identity)) {
                        is StoreValue.Failure -> return@withStoreLock loaded.result
                        is StoreValue.Success -> loaded.value
                    }
                var changed = false
                val accepted =
                    mutations.map { mutation ->
                        val existing = document.entries[mutation.field]
                        if (existing != null) {
                            return@map existing
                        }
                        PendingDeviceSettingsMutation(
                            mutation = mutation,
                            source = DeviceSettingsMutationSource.FIRST_CONNECTION_DEFAULT,
                            token = document.takeToken(),
                        ).also { entry ->
                            changed = true
                            document.entries[entry.field] = entry
                        }
                    }
                // Writes only when at least one field was added, so repeating the call once every
                // field is present does no commit.
                if (changed) {
                    persist(identity, document, accepted)
                } else {
                    BleResult.Success(accepted)
                }
            }

        // A device with nothing stored yields an empty list, because loadDocument returns a fresh
        // document for a missing key.
        override suspend fun load(
            identity: WearableIdentity,
        ): BleResult<List<PendingDeviceSettingsMutation>> =
            withStoreLock {
                when (val loaded = loadDocument(identity)) {
                    is StoreValue.Failure -> loaded.result
                    is StoreValue.Success -> BleResult.Success(loaded.value.entries.values.toList())
                }
            }

        // An entry is removed only if both its field and token match the stored one. Example: A is
        // pending at token 5, and acknowledging an A carrying token 3 leaves it in place. Unknown
        // fields are ignored.
        override suspend fun acknowledge(
            identity: WearableIdentity,
            entries: List<PendingDeviceSettingsMutation>,
        ): BleResult<Unit> =
            withStoreLock {
                val document =
                    when (val loaded = loadDocument(identity)) {
                        is StoreValue.Failure -> return@withStoreLock loaded.result
                        is StoreValue.Success -> loaded.value
                    }
                var changed = false
                entries.forEach { entry ->
                    if (document.entries[entry.field]?.token == entry.token) {
                        document.entries.remove(entry.field)
                        changed = true
                    }
                }
                // When nothing matched, nothing is written. When the last entry goes, an empty
                // document that keeps nextToken is written, so earlier tokens are never reissued.
                if (!changed) {
                    BleResult.Success(Unit)
                } else if (document.entries.isEmpty()) {
                    persist(identity, StoreDocument(nextToken = document.nextToken), Unit)
                } else {
                    persist(identity, document, Unit)
                }
            }

        // A readable document is reset to empty but keeps its counter. An unreadable one has its
        // key removed, so the next load starts again from a default document with nextToken 1.
        override suspend fun clear(identity: WearableIdentity): BleResult<Unit> =
            withStoreLock {
                when (val loaded = loadDocument(identity)) {
                    is StoreValue.Failure -> remove(identity)
                    is StoreValue.Success ->
                        persist(identity, StoreDocument(nextToken = loaded.value.nextToken), Unit)
                }
            }

        // withContext comes first so the blocking commit runs on the storage dispatcher. The block
        // is not a suspend function, so it can run inside synchronized without suspending while
        // holding the monitor.
        private suspend fun <T> withStoreLock(block: () -> T): T =
            withContext(storageDispatcher) {
                synchronized(lock) {
                    block()
                }
            }

        // A missing key gives an empty document starting at token 1. Otherwise the version must
        // equal SCHEMA_VERSION, nextToken must be positive, fields must not repeat, and every
        // stored token must be below nextToken, so takeToken cannot hand out a token that is still
        // in use.
        private fun loadDocument(identity: WearableIdentity): StoreValue<StoreDocument> =
            try {
                val encoded =
                    preferences.getString(preferenceKey(identity), null)
                        ?: return StoreValue.Success(StoreDocument())
                val root = JSONObject(encoded)
                require(root.getInt(KEY_VERSION) == SCHEMA_VERSION)
                val nextToken = root.getLong(KEY_NEXT_TOKEN)
                require(nextToken > 0L)
                val decodedEntries = root.getJSONArray(KEY_ENTRIES)
                val entries = LinkedHashMap<DeviceSettingsField, PendingDeviceSettingsMutation>()
                for (index in 0 until decodedEntries.length()) {
                    val decoded = decodeEntry(decodedEntries.getJSONObject(index))
                    // put returns the previous value for the key; a non-null result means the same
                    // field appears twice.
                    require(entries.put(decoded.field, decoded) == null)
                }
                require(entries.values.all { entry -> entry.token < nextToken })
                StoreValue.Success(StoreDocument(nextToken = nextToken, entries = entries))
            } catch (exception: Exception) {
                StoreValue.Failure(
                    failure(
                        identity = identity,
                        operation = OPERATION_LOAD,
                        message = "Pending device settings could not be decoded.",
                        exceptionType = exception::class.java.name,
                    ),
                )
            }

        // Entries are written in map order. On success the caller's result is passed through
        // unchanged.
        private fun <T> persist(
            identity: WearableIdentity,
            document: StoreDocument,
            result: T,
        ): BleResult<T> {
            val root =
                JSONObject()
                    .put(KEY_VERSION, SCHEMA_VERSION)
                    .put(KEY_NEXT_TOKEN, document.nextToken)
                    .put(
                        KEY_ENTRIES,
                        JSONArray().also { encodedEntries ->
                            document.entries.values.forEach { entry ->
                                encodedEntries.put(encodeEntry(entry))
                            }
                        },
                    )
            // commit is used instead of apply because it writes synchronously and reports whether
            // the write succeeded, and that decides the returned result.
            return if (preferences.edit().putString(preferenceKey(identity), root.toString()).commit()) {
                BleResult.Success(result)
            } else {
                failure(
                    identity = identity,
                    operation = OPERATION_SAVE,
                    message = "Pending device settings could not be committed.",
                )
            }
        }

        // Used only by clear when the stored document cannot be decoded.
        private fun remove(identity: WearableIdentity): BleResult<Unit> =
            if (preferences.edit().remove(preferenceKey(identity)).commit()) {
                BleResult.Success(Unit)
            } else {
                failure(
                    identity = identity,
                    operation = OPERATION_CLEAR,
                    message = "Pending device settings could not be cleared.",
                )
            }

        // Field and source are stored by enum constant name, so decoding depends on those names
        // staying the same. A language is stored as its unsignedValue.
        private fun encodeEntry(entry: PendingDeviceSettingsMutation): JSONObject =
            JSONObject()
                .put(KEY_FIELD, entry.field.name)
                .put(KEY_SOURCE, entry.source.name)
                .put(KEY_TOKEN, entry.token)
                .apply {
                    when (val mutation = entry.mutation) {
                        is DeviceSettingsMutation.Flag ->
                            put(KEY_KIND, KIND_FLAG).put(KEY_VALUE, mutation.enabled)
                        is DeviceSettingsMutation.Language ->
                            put(KEY_KIND, KIND_LANGUAGE).put(KEY_VALUE, mutation.unsignedValue)
                    }
                }

        // A flag may name any field, but the language kind is accepted only for LANGUAGE. Unknown
        // names or kinds throw, and loadDocument turns that into a failure.
        private fun decodeEntry(encoded: JSONObject): PendingDeviceSettingsMutation {
            val field = DeviceSettingsField.valueOf(encoded.getString(KEY_FIELD))
            val mutation =
                when (encoded.getString(KEY_KIND)) {
                    KIND_FLAG -> DeviceSettingsMutation.Flag(field, encoded.getBoolean(KEY_VALUE))
                    KIND_LANGUAGE -> {
                        require(field == DeviceSettingsField.LANGUAGE)
                        DeviceSettingsMutation.Language(encoded.getInt(KEY_VALUE))
                    }
                    else -> error("Unknown pending device-settings mutation kind.")
                }
            return PendingDeviceSettingsMutation(
                mutation = mutation,
                source = DeviceSettingsMutationSource.valueOf(encoded.getString(KEY_SOURCE)),
                token = encoded.getLong(KEY_TOKEN),
            )
        }

        // Returns null when the batch is usable. An empty batch is reported before duplicates are
        // checked. Example: fields [A, B, A] count A twice, which gives the unique-fields failure.
        private fun validateUnique(
            identity: WearableIdentity,
            mutations: List<DeviceSettingsMutation>,
        ): BleResult.Failure? {
            val duplicate = mutations.groupingBy { mutation -> mutation.field }.eachCount().any { it.value > 1 }
            return if (mutations.isNotEmpty() && !duplicate) {
                null
            } else {
                failure(
                    identity = identity,
                    operation = OPERATION_SAVE,
                    message =
                        if (mutations.isEmpty()) {
                            "A pending settings batch must not be empty."
                        } else {
                            "A pending settings batch must contain unique fields."
                        },
                )
            }
        }

        // Every failure from this store uses the same code and is marked retryable; only
        // operation, message and the optional exception type tell them apart.
        private fun failure(
            identity: WearableIdentity,
            operation: String,
            message: String,
            exceptionType: String? = null,
        ): BleResult.Failure =
            BleResult.Failure(
                BleFailure(
                    code = BleFailureCode.DEVICE_SETTING_QUEUE_FAILED,
                    diagnosticMessage = message,
                    operation = operation,
                    identityAddress = identity.address,
                    isRetryable = true,
                    details = exceptionType?.let { mapOf(DETAIL_EXCEPTION_TYPE to it) } ?: emptyMap(),
                ),
            )

        // One key per device address, so each device's document is read and written independently.
        private fun preferenceKey(identity: WearableIdentity): String =
            PREFERENCE_KEY_PREFIX + identity.address

        // Mutable working copy of one device's stored document. nextToken is the next token to
        // hand out, and the default empty document starts at 1.
        private data class StoreDocument(
            var nextToken: Long = 1L,
            val entries: LinkedHashMap<DeviceSettingsField, PendingDeviceSettingsMutation> = linkedMapOf(),
        ) {
            /**
             * Returns the current value and then advances it. The check stops at Long.MAX_VALUE so
             * the increment cannot overflow into a negative token. Unlike decode problems, its
             * exception is thrown and not turned into a failure.
             */
            fun takeToken(): Long =
                nextToken.also { token ->
                    check(token > 0L && token < Long.MAX_VALUE) {
                        "The durable settings mutation token space is exhausted."
                    }
                    nextToken = token + 1L
                }
        }

        // Lets the locked blocks return a load failure early with return@withStoreLock while
        // keeping the decoded document typed.
        private sealed interface StoreValue<out T> {
            data class Success<T>(val value: T) : StoreValue<T>

            data class Failure(val result: BleResult.Failure) : StoreValue<Nothing>
        }

        // These names and values make up the stored format. A stored version other than
        // SCHEMA_VERSION makes loadDocument fail.
        private companion object {
            const val PREFERENCES_NAME = "nordic_device_settings_mutations"
            const val PREFERENCE_KEY_PREFIX = "pending_"
            const val SCHEMA_VERSION = 1

            const val KEY_VERSION = "version"
            const val KEY_NEXT_TOKEN = "next_token"
            const val KEY_ENTRIES = "entries"
            const val KEY_FIELD = "field"
            const val KEY_SOURCE = "source"
            const val KEY_KIND = "kind"
            const val KEY_VALUE = "value"
            const val KEY_TOKEN = "token"
            const val KIND_FLAG = "flag"
            const val KIND_LANGUAGE = "language"

            const val OPERATION_LOAD = "wearable.settings.queue.load"
            const val OPERATION_SAVE = "wearable.settings.queue.save"
            const val OPERATION_CLEAR = "wearable.settings.queue.clear"
            const val DETAIL_EXCEPTION_TYPE = "exception_type"
        }
    }
