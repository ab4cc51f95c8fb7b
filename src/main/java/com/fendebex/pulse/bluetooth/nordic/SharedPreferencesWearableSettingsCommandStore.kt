/*
 * Keeps a per-device queue of pending wearable settings commands as one JSON string per device
 * address in shared preferences. Each public call moves to the storage dispatcher, takes the
 * instance lock, decodes and validates the whole stored document, changes it in memory and writes
 * it back. Entries are keyed by command key, so a newer command replaces an older one with the
 * same key. Tokens come from a counter that acknowledge and a successful clear keep. Decode and
 * commit problems come back as retryable BleResult failures.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import android.content.SharedPreferences

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.command.PendingWearableSettingsCommand
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandKey
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Per-device command outbox persisted in shared preferences. Every mutation is a
 * single preference commit.
 */
class SharedPreferencesWearableSettingsCommandStore(
  context: Context,
  private val preferences: SharedPreferences =
    context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
  private val storageDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : WearableSettingsCommandStore {
  /**
   * Serializes each load-modify-persist cycle of this instance, so two concurrent enqueues cannot
   * both read the same nextToken and issue one token twice.
   */
  private val lock = Any()

  /**
   * Replacing an existing key keeps that key's original position in the LinkedHashMap but gives it
   * a fresh token: with [A(1), B(2)] and nextToken 3, enqueueing A yields [A(3), B(2)] and
   * nextToken 4. If the stored data cannot be decoded, the failure is returned and nothing is
   * written.
   */
  override suspend fun enqueue(
    identity: WearableIdentity,
    command: WearableSettingsCommand,
  ): BleResult<PendingWearableSettingsCommand> = withStoreLock {
    val document =
      when (val loaded = loadDocument(identity)) {
        is StoreValue.Failure -> return@withStoreLock loaded.result
        is StoreValue.Success -> loaded.value
      }
    val pending = PendingWearableSettingsCommand(command = command, token = document.takeToken())
    document.entries[command.key] = pending
    persist(identity, document, pending)
  }

  /**
   * Returns a copy of the entries in insertion order of each key's first enqueue, or an empty list
   * when the device has nothing stored.
   */
  override suspend fun load(
    identity: WearableIdentity,
  ): BleResult<List<PendingWearableSettingsCommand>> = withStoreLock {
    val document =
      when (val loaded = loadDocument(identity)) {
        is StoreValue.Failure -> return@withStoreLock loaded.result
        is StoreValue.Success -> loaded.value
      }
    BleResult.Success(document.entries.values.toList())
  }

  /**
   * Removing an entry that is already gone or superseded succeeds without writing, so repeated
   * acknowledgements of the same entry are harmless.
   */
  override suspend fun acknowledge(
    identity: WearableIdentity,
    entry: PendingWearableSettingsCommand,
  ): BleResult<Unit> = withStoreLock {
    val document =
      when (val loaded = loadDocument(identity)) {
        is StoreValue.Failure -> return@withStoreLock loaded.result
        is StoreValue.Success -> loaded.value
      }
    // Compare the token, never only the key: a newer same-key entry stays pending.
    val current = document.entries[entry.key]
    if (current == null || current.token != entry.token) return@withStoreLock BleResult.Success(Unit)
    document.entries.remove(entry.key)
    // An empty outbox is stored as an empty document that keeps nextToken, so earlier tokens are
    // never reissued.
    if (document.entries.isEmpty()) persist(identity, StoreDocument(nextToken = document.nextToken), Unit)
    else persist(identity, document, Unit)
  }

  /**
   * A readable document is reset to empty while keeping nextToken. An unreadable one is deleted
   * outright, so the next load starts again at token 1.
   */
  override suspend fun clear(identity: WearableIdentity): BleResult<Unit> = withStoreLock {
    when (val loaded = loadDocument(identity)) {
      is StoreValue.Failure -> remove(identity)
      is StoreValue.Success -> persist(identity, StoreDocument(nextToken = loaded.value.nextToken), Unit)
    }
  }

  /**
   * In-memory form of one device's outbox. On load every stored token is checked to be below
   * nextToken.
   */
  private class StoreDocument(
    var nextToken: Long = 1L,
    val entries: LinkedHashMap<WearableSettingsCommandKey, PendingWearableSettingsCommand> =
      LinkedHashMap(),
  ) {
    fun takeToken(): Long {
      val token = nextToken
      // The upper bound keeps token + 1 from overflowing. When nextToken is Long.MAX_VALUE - 1
      // that token is still issued, and the next call throws IllegalStateException out of enqueue
      // instead of returning a failure.
      check(token > 0L && token < Long.MAX_VALUE) {
        "The durable settings command token space is exhausted."
      }
      nextToken = token + 1L
      return token
    }
  }

  /**
   * The block is not a suspend function, so the monitor is held only for synchronous work on the
   * dispatcher thread and never across a suspension point.
   */
  private suspend fun <T> withStoreLock(block: () -> T): T = withContext(storageDispatcher) {
    synchronized(lock) { block() }
  }

  /**
   * Lets loadDocument report a failure as a value; Failure is StoreValue<Nothing>, so through the
   * out variance it fits any T.
   */
  private sealed interface StoreValue<out T> {
    data class Success<T>(val value: T) : StoreValue<T>
    data class Failure(val result: BleResult.Failure) : StoreValue<Nothing>
  }

  /**
   * A missing preference yields a fresh empty document starting at token 1. Any exception from
   * parsing or from a failed require becomes a single load failure that carries only the exception
   * class name.
   */
  private fun loadDocument(identity: WearableIdentity): StoreValue<StoreDocument> {
    return try {
      val raw = preferences.getString(preferenceKey(identity), null)
        ?: return StoreValue.Success(StoreDocument())
      val root = JSONObject(raw)
      // Only the current schema version is accepted; any other stored version fails the load.
      require(root.getInt(KEY_VERSION) == SCHEMA_VERSION)
      val nextToken = root.getLong(KEY_NEXT_TOKEN)
      require(nextToken > 0L)
      val entries = LinkedHashMap<WearableSettingsCommandKey, PendingWearableSettingsCommand>()
      val array = root.getJSONArray(KEY_ENTRIES)
      for (offset in 0 until array.length()) {
        val entry = decodeEntry(array.getJSONObject(offset))
        // put returns the previous value, so a non-null result means two stored entries share a
        // key and the document is rejected.
        require(entries.put(entry.key, entry) == null)
      }
      // Guarantees that tokens later taken from nextToken cannot collide with stored ones.
      require(entries.values.all { it.token < nextToken })
      StoreValue.Success(StoreDocument(nextToken = nextToken, entries = entries))
    } catch (exception: Exception) {
      StoreValue.Failure(
        failure(
          identity = identity,
          operation = OPERATION_LOAD,
          message = "Pending wearable settings commands could not be decoded.",
          exceptionType = exception::class.java.name,
        ),
      )
    }
  }

  /**
   * Serializes the whole document in map order, so a reload restores the same ordering; the given
   * result is handed back unchanged on success.
   */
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
          JSONArray().also { array ->
            document.entries.values.forEach { array.put(encodeEntry(it)) }
          },
        )
    // commit is synchronous and reports success, which lets a failed write surface as a save
    // failure. Because every call reloads from preferences, the unsaved in-memory change is simply
    // discarded.
    return if (preferences.edit().putString(preferenceKey(identity), root.toString()).commit()) {
      BleResult.Success(result)
    } else {
      failure(
        identity = identity,
        operation = OPERATION_SAVE,
        message = "Pending wearable settings commands could not be committed.",
      )
    }
  }

  /**
   * Used only by clear when the stored document cannot be decoded.
   */
  private fun remove(identity: WearableIdentity): BleResult<Unit> {
    return if (preferences.edit().remove(preferenceKey(identity)).commit()) {
      BleResult.Success(Unit)
    } else {
      failure(
        identity = identity,
        operation = OPERATION_CLEAR,
        message = "Pending wearable settings commands could not be cleared.",
      )
    }
  }

  /**
   * Each entry stores its token plus a kind tag that decodeEntry switches on. Names and the status
   * light share KEY_VALUE but hold a string and a boolean respectively, so encoder and decoder
   * must agree per kind.
   */
  private fun encodeEntry(entry: PendingWearableSettingsCommand): JSONObject {
    val json = JSONObject().put(KEY_TOKEN, entry.token)
    when (val command = entry.command) {
      is WearableSettingsCommand.CoreDeviceName ->
        json.put(KEY_KIND, KIND_CORE_NAME).put(KEY_VALUE, command.value)

      is WearableSettingsCommand.PulseDeviceName ->
        json.put(KEY_KIND, KIND_PULSE_NAME).put(KEY_VALUE, command.value)

      is WearableSettingsCommand.PulseInteraction ->
        json
          .put(KEY_KIND, KIND_PULSE_INTERACTION)
          .put(KEY_CAPABILITY_MASK, command.access.capabilityMask)
          .put(KEY_WHEEL_ACCESS, command.access.wheelAccess)

      is WearableSettingsCommand.PulseStatusLight ->
        json.put(KEY_KIND, KIND_PULSE_STATUS_LIGHT).put(KEY_VALUE, command.enabled)

      is WearableSettingsCommand.CoreAppDock ->
        json
          .put(KEY_KIND, KIND_CORE_APP_DOCK)
          .put(KEY_APP_IDS, JSONArray(command.configuration.appIds))
    }
    return json
  }

  /**
   * An unknown kind or a missing field throws. loadDocument catches it, and the whole device
   * document then fails to load, not just this entry.
   */
  private fun decodeEntry(json: JSONObject): PendingWearableSettingsCommand {
    val command =
      when (val kind = json.getString(KEY_KIND)) {
        KIND_CORE_NAME -> WearableSettingsCommand.CoreDeviceName(json.getString(KEY_VALUE))
        KIND_PULSE_NAME -> WearableSettingsCommand.PulseDeviceName(json.getString(KEY_VALUE))
        KIND_PULSE_INTERACTION ->
          WearableSettingsCommand.PulseInteraction(
            PulseInteractionAccess(
              capabilityMask = json.getInt(KEY_CAPABILITY_MASK),
              wheelAccess = json.getInt(KEY_WHEEL_ACCESS),
            ),
          )

        KIND_PULSE_STATUS_LIGHT ->
          WearableSettingsCommand.PulseStatusLight(json.getBoolean(KEY_VALUE))

        KIND_CORE_APP_DOCK -> {
          val jsonIds = json.getJSONArray(KEY_APP_IDS)
          // Copies the app ids in stored order into a list sized to the array.
          val ids = ArrayList<Int>(jsonIds.length())
          (0 until jsonIds.length()).forEach { ids.add(jsonIds.getInt(it)) }
          WearableSettingsCommand.CoreAppDock(AppDockConfiguration(ids))
        }

        else -> error("Unknown pending wearable settings command kind.")
      }
    return PendingWearableSettingsCommand(command = command, token = json.getLong(KEY_TOKEN))
  }

  /**
   * One preference entry per device address; devices never share a document.
   */
  private fun preferenceKey(identity: WearableIdentity): String =
    PREFERENCE_KEY_PREFIX + identity.address

  /**
   * Every failure from this store uses the same code and is marked retryable. Only load failures
   * attach the exception type detail.
   */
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
        details =
          exceptionType?.let { mapOf(DETAIL_EXCEPTION_TYPE to it) }.orEmpty(),
      ),
    )

  private companion object {
    // These names and keys are part of the stored format, so changing any of them makes previously
    // saved outboxes unreadable or invisible.
    const val PREFERENCES_NAME = "nordic_wearable_settings_commands_v1"
    const val PREFERENCE_KEY_PREFIX = "commands_"
    const val SCHEMA_VERSION = 1
    const val KEY_VERSION = "version"
    const val KEY_NEXT_TOKEN = "next_token"
    const val KEY_ENTRIES = "entries"
    const val KEY_TOKEN = "token"
    const val KEY_KIND = "kind"
    const val KEY_VALUE = "value"
    const val KEY_APP_IDS = "app_ids"
    const val KEY_CAPABILITY_MASK = "capability_mask"
    const val KEY_WHEEL_ACCESS = "wheel_access"
    const val KIND_CORE_NAME = "core_name"
    const val KIND_PULSE_NAME = "pulse_name"
    const val KIND_PULSE_INTERACTION = "pulse_interaction"
    const val KIND_PULSE_STATUS_LIGHT = "pulse_status_light"
    const val KIND_CORE_APP_DOCK = "core_app_dock"
    const val OPERATION_LOAD = "wearable.settings.command_store.load"
    const val OPERATION_SAVE = "wearable.settings.command_store.save"
    const val OPERATION_CLEAR = "wearable.settings.command_store.clear"
    const val DETAIL_EXCEPTION_TYPE = "exception_type"
  }
}
