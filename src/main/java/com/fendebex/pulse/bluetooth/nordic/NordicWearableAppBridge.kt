/*
 * Keeps the app's in-memory device model in step with one wearable connection's lifecycle. commit
 * persists a profile through the store and records it under its handle session, connection
 * generation and service generation. initializeLocalState marks that record as the connection's
 * initialized device, then enqueueInitialSync and onDeviceReady queue the sync and publish the
 * ready device, and onDeviceDisconnected tears the generation down. The settings calls act only on
 * a generation that commit persisted and that is not yet disconnected. Suspending work is
 * serialized by a per-address Mutex, while checks and writes that span several maps run under
 * settingsStateLock.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import com.fendebex.bluetooth.wearable.WearableReadyEvent
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.profile.WearableProfileRepository
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsFieldOwner
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsProduct
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsSnapshot
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsSupportMatrix
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbNotificationIncomingCall
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.devices.arch.enums.SbNotificationVibrationsInDnD
import com.fendebex.devices.arch.enums.SbNotificationsInDnD
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Bridges wearable profile and settings transactions to the Nordic app device model.
 *
 * A failed or rejected persistence call does not publish a message that would make the wearable treat the profile
 * transaction as complete.
 */
class NordicWearableAppBridge(
    private val store: NordicSbDeviceStore,
    private val initialSyncOutbox: NordicInitialSyncOutbox,
    private val readyPublisher: NordicWearableReadyPublisher
) : WearableProfileRepository, WearableInitializationHandoff, DeviceSettingsRepository {
    /**
     * One Mutex per device address, created on first use and not removed here. It is keyed by
     * address rather than full identity, so two identities with the same address share a lock.
     */
    private val addressLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Keyed by identity alone, so the last successful commit wins whatever its generation.
     * onDeviceDisconnected does not clear it, so load still returns it after a disconnect.
     */
    private val committedProfiles = ConcurrentHashMap<WearableIdentity, DeviceProfileSnapshot>()
    /**
     * Keyed by the full four-part ProfileKey. After each successful commit, only the newest
     * service generation of a connection remains, because older ones are evicted and newer ones
     * make commit fail.
     */
    private val persistedProfiles = ConcurrentHashMap<ProfileKey, DeviceProfileSnapshot>()
    /**
     * The device projection for each persisted key. saveConfirmed, discardConfirmed and
     * saveAppliedCommand mutate these instances in place.
     */
    private val persistedDevices = ConcurrentHashMap<ProfileKey, SbDevice>()
    /**
     * The latest confirmed snapshot per key, plus the projection it replaced. A second
     * saveConfirmed for the same key overwrites the record, so a rollback only undoes the most
     * recent confirm.
     */
    private val confirmedSettings = ConcurrentHashMap<ProfileKey, ConfirmedSettingsRecord>()
    /**
     * Keyed by connection only, with no service generation. initializeLocalState sets it, and a
     * later commit of another service generation replaces the entry if one exists.
     */
    private val initializedDevices = ConcurrentHashMap<NordicInitialSyncKey, SbDevice>()
    /**
     * Acts as the once-per-connection guard for publishing ready. It is also the first choice of
     * base device when commit projects a new profile onto the connection.
     */
    private val publishedDevices = ConcurrentHashMap<NordicInitialSyncKey, SbDevice>()
    /**
     * The DeviceEventHub attempt token used when ready was published, handed back with the
     * disconnect.
     */
    private val connectionAttemptTokens = ConcurrentHashMap<NordicInitialSyncKey, Long>()
    /**
     * A plain map, read and written only through isDisconnected and markDisconnected. Both are
     * called only inside synchronized(settingsStateLock). It holds the highest disconnected
     * (handleSessionId, connectionGeneration) pair per identity.
     */
    private val disconnectedGenerationWatermarks = mutableMapOf<WearableIdentity, ConnectionWatermark>()
    /**
     * Monitor for the non-suspending check-and-update sections. Store calls suspend, so they run
     * outside it, and the state they depend on is rechecked under it afterward.
     */
    private val settingsStateLock = Any()

    /** Returns the profile most recently committed in this process. */
    override suspend fun load(identity: WearableIdentity): DeviceProfileSnapshot? =
        committedProfiles[identity]

    /** Persists snapshot-owned scalar values and commits the exact connection-bound local profile generation. */
    override suspend fun commit(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot
    ): BleResult<Unit> {
        // This check uses the same bounds as ProfileKey.fromOrNull, so a profile that passes
        // always yields a key and ProfileKey.from below cannot throw.
        if (!profile.isProductionProfile()) {
            return persistenceFailure(
                identity = identity,
                message = "A production profile must be complete and owned by a live handle session."
            )
        }

        // The address Mutex keeps this commit's load, upsert, reload and map updates from
        // interleaving with other suspending calls for the same address.
        return lockFor(identity).withLock {
            val key = ProfileKey.from(identity, profile)
            val connectionKey = key.connectionKey()
            // The first gate runs before any store write, so a disconnected generation writes
            // nothing.
            val latestBeforePersist = synchronized(settingsStateLock) {
                if (isDisconnected(connectionKey)) {
                    return@withLock persistenceFailure(
                        identity = identity,
                        message = "The profile generation disconnected before app persistence began."
                    )
                }
                latestPersistedProfileKey(connectionKey)
            }
            // Example: if service generation 3 is already persisted for this connection and this
            // profile carries 2, commit fails. An equal generation passes, so re-committing the
            // same generation is allowed.
            if (latestBeforePersist != null && latestBeforePersist.serviceGeneration > key.serviceGeneration) {
                return@withLock persistenceFailure(
                    identity = identity,
                    message = "A newer service generation already owns this physical connection."
                )
            }

            // The load may return a device stored under the other product family. A null result
            // means nothing was stored at all, which marks this as the first connection.
            val currentDevice = when (val loadResult = loadStoredDevice(identity, profile.product)) {
                is BridgeValue.Failure -> return@withLock loadResult.result
                is BridgeValue.Success -> loadResult.value
            }
            val firstConnection = currentDevice == null
            // The first mapping merges the profile into the stored device, or builds one when none
            // exists, to produce what gets upserted.
            val mappedDevice = when (
                val mapping = NordicSbDeviceProfileMapper.map(identity, profile, currentDevice)
            ) {
                is NordicSbDeviceMappingResult.Failure ->
                    return@withLock persistenceFailure(
                        identity = identity,
                        message = "Profile mapping was rejected.",
                        details = mapOf(DETAIL_MAPPING_REASON to mapping.reason.name)
                    )
                is NordicSbDeviceMappingResult.Success -> mapping.device
            }

            // A store failure returns before any in-memory map changes, so load keeps returning
            // the previous committed profile.
            when (val upsert = store.upsertProfile(identity, profile.product, mappedDevice)) {
                is NordicSbDeviceStoreResult.Failure -> return@withLock persistenceStoreFailure(identity, upsert.failure)
                is NordicSbDeviceStoreResult.Success -> Unit
            }
            // The device is reloaded after the write and mapped again, so the in-memory device is
            // built from what store.load returns rather than from the object just written.
            val storedDevice = when (val persisted = store.load(identity, profile.product)) {
                is NordicSbDeviceStoreResult.Failure ->
                    return@withLock persistenceStoreFailure(identity, persisted.failure)
                is NordicSbDeviceStoreResult.Success -> persisted.value
            }
            val materializedDevice = when (
                val mapping = NordicSbDeviceProfileMapper.map(identity, profile, storedDevice)
            ) {
                is NordicSbDeviceMappingResult.Failure ->
                    return@withLock persistenceFailure(
                        identity = identity,
                        message = "Persisted profile could not be materialized.",
                        details = mapOf(DETAIL_MAPPING_REASON to mapping.reason.name)
                    )
                is NordicSbDeviceMappingResult.Success -> mapping.device
            }
            // These two fields come from the pre-write load and the pre-write mapping, not from
            // the reloaded copy.
            materializedDevice.isInFirstConnection = firstConnection
            materializedDevice.lastFirmwareRevision = mappedDevice.lastFirmwareRevision
            // onDeviceDisconnected does not take the address Mutex, so a disconnect can land while
            // the store calls are suspended. Both gates are repeated here, under
            // settingsStateLock, before any map is touched.
            synchronized(settingsStateLock) {
                if (isDisconnected(connectionKey)) {
                    return@withLock persistenceFailure(
                        identity = identity,
                        message = "The profile generation disconnected before app persistence completed."
                    )
                }
                val latestAfterPersist = latestPersistedProfileKey(connectionKey)
                if (latestAfterPersist != null && latestAfterPersist.serviceGeneration > key.serviceGeneration) {
                    return@withLock persistenceFailure(
                        identity = identity,
                        message = "A newer service generation already owns this physical connection."
                    )
                }
                // The base is chosen in this order: the already-published device, then the
                // initialized device, then the device of the latest earlier service generation.
                // The profile is applied onto that base. When nothing is known for the connection
                // yet, the freshly materialized device is used directly.
                val projectionBase =
                    publishedDevices[connectionKey]
                        ?: initializedDevices[connectionKey]
                        ?: latestAfterPersist?.let(persistedDevices::get)
                val publishedDevice = if (projectionBase == null) {
                    materializedDevice
                } else {
                    when (
                        val projection = NordicSbDeviceProfileMapper.applyProfileToExisting(
                            identity = identity,
                            profile = profile,
                            device = projectionBase
                        )
                    ) {
                        is NordicSbDeviceMappingResult.Failure ->
                            return@withLock persistenceFailure(
                                identity = identity,
                                message = "Persisted profile could not update its connection projection.",
                                details = mapOf(DETAIL_MAPPING_REASON to projection.reason.name)
                            )
                        is NordicSbDeviceMappingResult.Success -> projection.device
                    }
                }
                // Older service generations of this connection lose their profile, device and
                // confirmed-settings record. A later discardConfirmed for one of them then finds
                // nothing and does nothing.
                evictOlderServiceGenerations(key)
                persistedProfiles[key] = profile
                persistedDevices[key] = publishedDevice
                // The initialized device is replaced only if one is already set. Otherwise
                // initializeLocalState is still required before an initial sync can be enqueued.
                if (initializedDevices.containsKey(connectionKey)) {
                    initializedDevices[connectionKey] = publishedDevice
                }
                // This is written last, after every check has passed, so load never returns a
                // profile whose commit was rejected.
                committedProfiles[identity] = profile
                BleResult.Success(Unit)
            }
        }
    }

    /** Applies confirmed settings to the exact persisted generation and publishes the settings change. */
    override suspend fun saveConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot
    ): BleResult<Unit> {
        // PULSE and UNKNOWN profiles can never satisfy this, because CORE_SETTINGS_PRODUCTS holds
        // only the three Core-family settings products.
        if (handleSessionId <= 0L || snapshot.product !in CORE_SETTINGS_PRODUCTS) {
            return settingsPersistenceFailure(
                identity = identity,
                message = "Confirmed settings do not identify a supported live Core-family handle."
            )
        }
        // The key is taken from the snapshot's own generations, so the settings must belong to
        // exactly the generation commit persisted.
        val key = ProfileKey(
            handleSessionId = handleSessionId,
            identity = identity,
            connectionGeneration = snapshot.connectionGeneration,
            serviceGeneration = snapshot.serviceGeneration
        )
        return lockFor(identity).withLock {
            synchronized(settingsStateLock) {
                val profile = persistedProfiles[key]
                val device = persistedDevices[key]
                // Every condition must hold. Example: a snapshot for CORE_TWO against a profile
                // whose product is CORE maps to DeviceSettingsProduct.CORE, which differs, so the
                // call fails. A firmware mismatch fails the same way.
                if (
                    isDisconnected(key.connectionKey()) ||
                    device !is CoreDevice ||
                    profile == null ||
                    profile.product.toSettingsProductOrNull() != snapshot.product ||
                    profile.firmwareRevision != snapshot.firmware
                ) {
                    return@withLock settingsPersistenceFailure(
                        identity = identity,
                        message = "Confirmed settings have no matching persisted profile generation."
                    )
                }
                // The projection is captured before the settings are applied, so discardConfirmed
                // can restore the values that were in place just before this confirm.
                val record = ConfirmedSettingsRecord(
                    snapshot = snapshot,
                    previousProjection = CoreSettingsProjection.capture(device)
                )
                confirmedSettings[key] = record
                device.applyConfirmedSettings(snapshot)
                // Publishing happens while settingsStateLock is still held, so no disconnect can
                // clear this generation between the mutation and the publish.
                readyPublisher.publishSettingsChanged(
                    identity = identity,
                    handleSessionId = handleSessionId,
                    connectionGeneration = snapshot.connectionGeneration,
                    device = device
                )
                BleResult.Success(Unit)
            }
        }
    }

    /**
     * Rolls back the most recent confirmed snapshot for the exact generation. It returns success
     * whether or not anything was rolled back, including when the generation is already gone.
     */
    override suspend fun discardConfirmed(
        identity: WearableIdentity,
        handleSessionId: Long,
        snapshot: DeviceSettingsSnapshot
    ): BleResult<Unit> {
        val key = ProfileKey(
            handleSessionId = handleSessionId,
            identity = identity,
            connectionGeneration = snapshot.connectionGeneration,
            serviceGeneration = snapshot.serviceGeneration
        )
        lockFor(identity).withLock {
            synchronized(settingsStateLock) {
                val record = confirmedSettings[key]
                val device = persistedDevices[key]
                // Only the exact snapshot instance that was confirmed can be rolled back.
                if (record == null || record.snapshot !== snapshot || device !is CoreDevice) {
                    return@withLock
                }
                // This conditional remove clears the entry only while it still maps to this same
                // record.
                if (!confirmedSettings.remove(key, record)) return@withLock
                // All 19 captured fields are written back, including fields that
                // applyConfirmedSettings skipped as unsupported; those receive the value they
                // already had. The device name and the Pulse lock fields are not part of the
                // projection and stay as they are.
                record.previousProjection.restore(device)
                readyPublisher.publishSettingsChanged(
                    identity = identity,
                    handleSessionId = handleSessionId,
                    connectionGeneration = snapshot.connectionGeneration,
                    device = device
                )
            }
        }
        return BleResult.Success(Unit)
    }

    /**
     * Persists a command already applied on the wearable, then mirrors it onto the persisted
     * device. The profile must match the persisted one by equality, and its handle session must
     * equal the caller's.
     */
    override suspend fun saveAppliedCommand(
        identity: WearableIdentity,
        handleSessionId: Long,
        profile: DeviceProfileSnapshot,
        command: WearableSettingsCommand
    ): BleResult<Unit> {
        if (handleSessionId <= 0L || profile.handleSessionId != handleSessionId) {
            return settingsPersistenceFailure(
                identity = identity,
                message = "An applied settings command has no valid live handle owner."
            )
        }
        val key = ProfileKey.fromOrNull(identity, profile) ?: return settingsPersistenceFailure(
            identity = identity,
            message = "An applied settings command has invalid generation metadata."
        )
        return lockFor(identity).withLock {
            val device = synchronized(settingsStateLock) {
                persistedDevices[key]
                    ?.takeIf { persistedProfiles[key] == profile && !isDisconnected(key.connectionKey()) }
            } ?: return@withLock settingsPersistenceFailure(
                identity = identity,
                message = "An applied settings command has no matching persisted profile generation."
            )
            // The store write runs outside settingsStateLock and can suspend, so a disconnect or
            // eviction may happen meanwhile.
            when (
                val persisted = store.applySettingsCommand(
                    identity = identity,
                    product = profile.product,
                    command = command
                )
            ) {
                is NordicSbDeviceStoreResult.Failure -> settingsStoreFailure(identity, persisted.failure)
                is NordicSbDeviceStoreResult.Success -> {
                    // The device is mirrored only if the same instance and an equal profile are
                    // still persisted. Otherwise the store keeps the write, memory is left
                    // unchanged and the call still succeeds.
                    synchronized(settingsStateLock) {
                        if (persistedDevices[key] === device && persistedProfiles[key] == profile) {
                            device.applyAppliedCommand(command)
                            // CoreAppDock changes nothing in applyAppliedCommand, so no settings
                            // change is published for it.
                            if (command !is WearableSettingsCommand.CoreAppDock) {
                                readyPublisher.publishSettingsChanged(
                                    identity = identity,
                                    handleSessionId = handleSessionId,
                                    connectionGeneration = profile.connectionGeneration,
                                    device = device
                                )
                            }
                        }
                    }
                    BleResult.Success(Unit)
                }
            }
        }
    }

    override suspend fun loadReconnectCommands(
        identity: WearableIdentity,
        handleSessionId: Long,
        profile: DeviceProfileSnapshot
    ): BleResult<List<WearableSettingsCommand>> {
        // Only Pulse devices get their interaction locks resent on reconnect.
        if (profile.product != WearableProduct.PULSE) return BleResult.Success(emptyList())
        if (handleSessionId <= 0L || profile.handleSessionId != handleSessionId) {
            return settingsPersistenceFailure(
                identity = identity,
                message = "Reconnect settings have no valid live handle owner."
            )
        }
        val key = ProfileKey.fromOrNull(identity, profile) ?: return settingsPersistenceFailure(
            identity = identity,
            message = "Reconnect settings have invalid generation metadata."
        )
        // The same generation gate as saveAppliedCommand, but read-only: nothing is written to the
        // store or the device.
        return lockFor(identity).withLock {
            val device = synchronized(settingsStateLock) {
                persistedDevices[key]
                    ?.takeIf { persistedProfiles[key] == profile && !isDisconnected(key.connectionKey()) }
            } ?: return@withLock settingsPersistenceFailure(
                identity = identity,
                message = "Reconnect settings have no matching persisted Pulse generation."
            )
            // Builds a single PulseInteraction command from the device's lock flags. These are the
            // fields applyAppliedCommand writes when a PulseInteraction command is applied.
            BleResult.Success(
                listOf(
                    WearableSettingsCommand.PulseInteraction(
                        PulseInteractionAccess(
                            capabilityMask = InteractionLockAccess.capSenseAccessSet(
                                lockActive =
                                    device.isInteractionLockActive,
                                lockTapTempo = device.isTapLocked,
                                lockPlayPause =
                                    device.isPlayPauseLocked,
                                supportsPlayPauseLock =
                                    device.supportsInteractionLockPlayPause
                            ),
                            wheelAccess = InteractionLockAccess.wheelAccessSet(
                                lockActive = device.isInteractionLockActive,
                                lockChangeBpm = device.isWheelLocked
                            )
                        )
                    )
                )
            )
        }
    }

    /** Marks the exact persisted profile generation as the initialized device of its connection. */
    override suspend fun initializeLocalState(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot
    ): BleResult<Unit> {
        // An invalid key fails before taking the lock. Only a device already persisted by commit
        // for this exact generation can be marked.
        val key = ProfileKey.fromOrNull(identity, profile)
            ?: return initializationFailure(identity, "Invalid profile generation key.")
        return lockFor(identity).withLock {
            synchronized(settingsStateLock) {
                val device = persistedDevices[key]
                    ?: return@withLock initializationFailure(identity, "The exact profile generation was not persisted.")
                // The entry is keyed by connection, so initializing another service generation of
                // the same connection overwrites this one.
                initializedDevices[key.connectionKey()] = device
                BleResult.Success(Unit)
            }
        }
    }

    /** Queues the initial sync only for a connection whose local device was initialized. */
    override suspend fun enqueueInitialSync(request: WearableInitialSyncRequest): BleResult<Unit> {
        // runCatching turns any exception from NordicInitialSyncKey.from into an initialization
        // failure.
        val key = runCatching { NordicInitialSyncKey.from(request) }
            .getOrElse { return initializationFailure(request.identity, "Invalid initial-sync generation key.") }
        // The initialized device must exist at the moment of this check. The outbox enqueue then
        // happens without holding either lock.
        if (initializedDevices[key] == null) {
            return initializationFailure(request.identity, "Initial sync has no matching initialized local device.")
        }
        initialSyncOutbox.enqueue(request)
        return BleResult.Success(Unit)
    }

    /** Publishes the ready device once per exact connection generation. */
    override fun onDeviceReady(event: WearableReadyEvent) {
        // A request whose key cannot be built is dropped silently, and nothing is published.
        val key = runCatching { NordicInitialSyncKey.from(event.initialSyncRequest) }.getOrNull() ?: return
        // The event's own fields must agree with the key derived from its initial-sync request, or
        // the event is ignored.
        if (
            event.handleSessionId != key.handleSessionId ||
            event.connectionGeneration != key.connectionGeneration ||
            event.identity != key.identity
        ) {
            return
        }
        val device = initializedDevices[key] ?: return
        // This runs for any matching event that has an initialized device, before the disconnect
        // and once-only checks below.
        if (event.initialSyncRequest.didPerformFirstUseUnlock) {
            readyPublisher.retainFirstUseUnlock(event.identity)
        }
        synchronized(settingsStateLock) {
            if (isDisconnected(key)) return
            // putIfAbsent makes a second ready event for the same connection return here. The
            // first event's device stays published.
            if (publishedDevices.putIfAbsent(key, device) != null) return

            val activeAttempt = DeviceEventHub.connectionAttemptState(
                macAddress = event.identity.address,
                transport = DeviceConnectionTransport.NORDIC
            )
            // A CONNECTING attempt reuses its token. FAILED or CANCELLED undoes the putIfAbsent,
            // so a later ready event can still publish. With no attempt at all, a new one is begun
            // and its token is used.
            val attemptToken = when (activeAttempt?.phase) {
                DeviceEventHub.ConnectionAttemptPhase.CONNECTING -> activeAttempt.attemptToken
                DeviceEventHub.ConnectionAttemptPhase.FAILED,
                DeviceEventHub.ConnectionAttemptPhase.CANCELLED -> {
                    publishedDevices.remove(key)
                    return
                }
                null ->
                    DeviceEventHub.beginConnectionAttempt(
                        macAddress = event.identity.address,
                        transport = DeviceConnectionTransport.NORDIC
                    )
            }
            connectionAttemptTokens[key] = attemptToken
            readyPublisher.publishReady(
                device = device,
                event = event,
                attemptToken = attemptToken
            )
        }
    }

    /** Marks the generation disconnected, clears its state and publishes the disconnect. */
    override fun onDeviceDisconnected(
        identity: WearableIdentity,
        handleSessionId: Long,
        connectionGeneration: Long,
        intended: Boolean
    ) {
        // If NordicInitialSyncKey rejects the values, the call returns before any state is cleared
        // and nothing is published.
        val key = runCatching {
            NordicInitialSyncKey(
                handleSessionId = handleSessionId,
                identity = identity,
                connectionGeneration = connectionGeneration
            )
        }.getOrNull() ?: return
        val (device, attemptToken) = synchronized(settingsStateLock) {
            // The watermark is raised first, so every commit or settings gate that runs after this
            // point refuses this generation and all older ones.
            markDisconnected(key)
            val publishedDevice = publishedDevices.remove(key)
            val published = connectionAttemptTokens.remove(key)
            initializedDevices.remove(key)
            // These remove every service generation of this connection, not just the latest.
            persistedDevices.keys.removeAll { it.handleSessionId == handleSessionId && it.identity == identity && it.connectionGeneration == connectionGeneration }
            persistedProfiles.keys.removeAll { it.handleSessionId == handleSessionId && it.identity == identity && it.connectionGeneration == connectionGeneration }
            confirmedSettings.keys.removeAll { it.handleSessionId == handleSessionId && it.identity == identity && it.connectionGeneration == connectionGeneration }
            Pair(publishedDevice, published)
        }
        // The publish happens outside the lock. device and attemptToken are null when ready was
        // never published for this connection.
        readyPublisher.publishDisconnected(
            identity = identity,
            handleSessionId = handleSessionId,
            connectionGeneration = connectionGeneration,
            intended = intended,
            device = device,
            attemptToken = attemptToken
        )
        // The connection's outbox entry is consumed after the disconnect has been published.
        initialSyncOutbox.consume(key)
    }

    /** Loads the stored device for the product, falling back to the other product family when none is stored. */
    private suspend fun loadStoredDevice(
        identity: WearableIdentity,
        product: WearableProduct
    ): BridgeValue<SbDevice?> =
        when (val exact = store.load(identity, product)) {
            is NordicSbDeviceStoreResult.Failure -> BridgeValue.Failure(persistenceStoreFailure(identity, exact.failure))
            is NordicSbDeviceStoreResult.Success -> if (exact.value != null) {
                BridgeValue.Success(exact.value)
            } else {
                // PULSE falls back to CORE, and every other product, including CORE_TWO, SPARK and
                // UNKNOWN, falls back to PULSE. A failure loading the alternate fails the whole
                // commit.
                val alternateProduct = if (product == WearableProduct.PULSE) {
                    WearableProduct.CORE
                } else {
                    WearableProduct.PULSE
                }
                when (val alternate = store.load(identity, alternateProduct)) {
                    is NordicSbDeviceStoreResult.Failure ->
                        BridgeValue.Failure(persistenceStoreFailure(identity, alternate.failure))
                    is NordicSbDeviceStoreResult.Success -> BridgeValue.Success(alternate.value)
                }
            }
        }

    /**
     * addressLocks is declared as a ConcurrentHashMap, so getOrPut uses the ConcurrentMap form.
     * Racing callers for the same address end up with the same Mutex.
     */
    private fun lockFor(identity: WearableIdentity): Mutex = addressLocks.getOrPut(identity.address) { Mutex() }

    /**
     * Callers must hold settingsStateLock, because the watermark map is not thread-safe.
     */
    private fun isDisconnected(key: NordicInitialSyncKey): Boolean =
        disconnectedGenerationWatermarks[key.identity]?.covers(key) == true

    /**
     * The watermark only moves forward. Example: with (5, 2) stored, a disconnect of (5, 1) is
     * ignored, while (5, 3) or (6, 0) replaces it.
     */
    private fun markDisconnected(key: NordicInitialSyncKey) {
        val incoming = ConnectionWatermark(key.handleSessionId, key.connectionGeneration)
        val current = disconnectedGenerationWatermarks[key.identity]
        if (current != null && !incoming.isNewerThan(current)) return
        disconnectedGenerationWatermarks[key.identity] = incoming
    }

    /**
     * A linear scan of all persisted keys. It returns null when the connection has no persisted
     * generation. Callers hold settingsStateLock.
     */
    private fun latestPersistedProfileKey(connectionKey: NordicInitialSyncKey): ProfileKey? =
        persistedProfiles.keys
            .filter { it.connectionKey() == connectionKey }
            .maxByOrNull { it.serviceGeneration }

    /**
     * Drops only strictly older service generations of the same connection, across the profile,
     * device and confirmed-settings maps.
     */
    private fun evictOlderServiceGenerations(currentKey: ProfileKey) {
        val staleKeys = persistedProfiles.keys.filter {
            it.connectionKey() == currentKey.connectionKey() && it.serviceGeneration < currentKey.serviceGeneration
        }
        staleKeys.forEach { key ->
            persistedProfiles.remove(key)
            persistedDevices.remove(key)
            confirmedSettings.remove(key)
        }
    }

    /**
     * The details carry the store operation name, the exception class name and any parse error
     * code. The exception's message is not included.
     */
    private fun persistenceStoreFailure(
        identity: WearableIdentity,
        failure: NordicSbDeviceStoreFailure
    ): BleResult.Failure {
        val details = buildMap {
            put(DETAIL_STORE_OPERATION, failure.operation.name)
            put(DETAIL_EXCEPTION, failure.cause.javaClass.name)
            failure.parseErrorCode?.let { put(DETAIL_PARSE_CODE, it.toString()) }
        }
        return persistenceFailure(
            identity = identity,
            message = "Local profile persistence failed.",
            details = details
        )
    }

    private fun persistenceFailure(
        identity: WearableIdentity,
        message: String,
        details: Map<String, String> = emptyMap()
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.PROFILE_PERSISTENCE_FAILED,
                diagnosticMessage = message,
                operation = OPERATION_PERSIST,
                identityAddress = identity.address,
                details = details
            )
        )

    /**
     * Initialization failures carry no details map.
     */
    private fun initializationFailure(identity: WearableIdentity, message: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.PROFILE_INITIALIZATION_FAILED,
                diagnosticMessage = message,
                operation = OPERATION_INITIALIZE,
                identityAddress = identity.address
            )
        )

    private fun settingsPersistenceFailure(
        identity: WearableIdentity,
        message: String,
        details: Map<String, String> = emptyMap()
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
                diagnosticMessage = message,
                operation = OPERATION_PERSIST_SETTINGS,
                identityAddress = identity.address,
                details = details
            )
        )

    /**
     * Builds the same details as persistenceStoreFailure, but reports them under the settings
     * failure code and operation.
     */
    private fun settingsStoreFailure(
        identity: WearableIdentity,
        failure: NordicSbDeviceStoreFailure
    ): BleResult.Failure {
        val details = buildMap {
            put(DETAIL_STORE_OPERATION, failure.operation.name)
            put(DETAIL_EXCEPTION, failure.cause.javaClass.name)
            failure.parseErrorCode?.let { put(DETAIL_PARSE_CODE, it.toString()) }
        }
        return settingsPersistenceFailure(
            identity = identity,
            message = "Applied device settings could not be stored locally.",
            details = details
        )
    }

    /**
     * These are the same numeric bounds as ProfileKey.fromOrNull, plus a known product and
     * complete mandatory device information.
     */
    private fun DeviceProfileSnapshot.isProductionProfile(): Boolean =
        handleSessionId > 0L &&
            connectionGeneration >= 0L &&
            serviceGeneration >= 0L &&
            product != WearableProduct.UNKNOWN &&
            hasMandatoryDeviceInformation()

    /**
     * PULSE and UNKNOWN map to null, so saveConfirmed can never match a profile of either product.
     */
    private fun WearableProduct.toSettingsProductOrNull(): DeviceSettingsProduct? =
        when (this) {
            WearableProduct.CORE -> DeviceSettingsProduct.CORE
            WearableProduct.CORE_TWO -> DeviceSettingsProduct.CORE_TWO
            WearableProduct.SPARK -> DeviceSettingsProduct.SPARK
            WearableProduct.PULSE,
            WearableProduct.UNKNOWN -> null
        }

    /**
     * Each field is written only when the support matrix says S_9740 can write it for this product
     * and firmware. Each boolean maps to a two-valued enum; for example, WRIST_PLACEMENT enabled
     * becomes right and disabled becomes left.
     */
    private fun CoreDevice.applyConfirmedSettings(snapshot: DeviceSettingsSnapshot) {
        if (snapshot.supportsAppMapping(DeviceSettingsField.WRIST_PLACEMENT)) {
            wristPlacement = if (snapshot.isEnabled(DeviceSettingsField.WRIST_PLACEMENT)) {
                SbWristPlacement.right
            } else {
                SbWristPlacement.left
            }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.CLOCK_DISPLAY)) {
            clockDisplay = if (snapshot.isEnabled(DeviceSettingsField.CLOCK_DISPLAY)) {
                SbClockDisplay.twentyFourHours
            } else {
                SbClockDisplay.twelveHours
            }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.RAISE_TO_WAKE)) {
            raiseToWake = if (snapshot.isEnabled(DeviceSettingsField.RAISE_TO_WAKE)) {
                SbRaiseToWake.on
            } else {
                SbRaiseToWake.off
            }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.VOLUME_ALARM)) {
            volumeAlarm = if (snapshot.isEnabled(DeviceSettingsField.VOLUME_ALARM)) {
                SbVolumeAlarm.on
            } else {
                SbVolumeAlarm.off
            }
        }
        // These go through applyControlField with the default owner S_9740, while STEP_COUNTER is
        // checked against S_9743.
        applyControlField(snapshot, DeviceSettingsField.PRACTICE_TRACKING_LIGHT)
        applyControlField(snapshot, DeviceSettingsField.ALARM_START_STRONG)
        applyControlField(snapshot, DeviceSettingsField.CHARGING_LED)
        applyControlField(snapshot, DeviceSettingsField.EXTENDED_SLEEP_TIMEOUT)
        applyControlField(snapshot, DeviceSettingsField.METRONOME_EXTENDED_SLEEP_TIMEOUT)
        applyControlField(snapshot, DeviceSettingsField.METRONOME_NO_SLEEP)
        applyControlField(
            snapshot = snapshot,
            field = DeviceSettingsField.STEP_COUNTER,
            owner = DeviceSettingsFieldOwner.S_9743
        )
        applyNotificationFields(snapshot)
        // A language byte that is null or outside CORE_LANGUAGE_BYTE_RANGE becomes
        // SbLanguage.undefined.
        if (snapshot.supportsAppMapping(DeviceSettingsField.LANGUAGE)) {
            language = snapshot.languageByte.toCoreLanguage()
        }
    }

    /**
     * Every notification field is checked against owner S_9742 rather than the default owner.
     */
    private fun CoreDevice.applyNotificationFields(snapshot: DeviceSettingsSnapshot) {
        val owner = DeviceSettingsFieldOwner.S_9742
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_CONTROL, owner)) {
            notificationControl =
                snapshot.toDeviceControl(DeviceSettingsField.NOTIFICATION_CONTROL)
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_INCOMING_CALL, owner)) {
            notificationIncomingCall =
                if (snapshot.isEnabled(DeviceSettingsField.NOTIFICATION_INCOMING_CALL)) {
                    SbNotificationIncomingCall.on
                } else {
                    SbNotificationIncomingCall.off
                }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_VIBRATIONS, owner)) {
            notificationVibrations =
                if (snapshot.isEnabled(DeviceSettingsField.NOTIFICATION_VIBRATIONS)) {
                    SbNotificationVibrations.on
                } else {
                    SbNotificationVibrations.off
                }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_VIBRATIONS_DND, owner)) {
            notificationVibrationsInDnd =
                if (snapshot.isEnabled(DeviceSettingsField.NOTIFICATION_VIBRATIONS_DND)) {
                    SbNotificationVibrationsInDnD.on
                } else {
                    SbNotificationVibrationsInDnD.off
                }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATIONS_DND, owner)) {
            notificationsInDnd =
                if (snapshot.isEnabled(DeviceSettingsField.NOTIFICATIONS_DND)) {
                    SbNotificationsInDnD.on
                } else {
                    SbNotificationsInDnD.off
                }
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_FLASH, owner)) {
            notificationFlash =
                snapshot.toDeviceControl(DeviceSettingsField.NOTIFICATION_FLASH)
        }
        if (snapshot.supportsAppMapping(DeviceSettingsField.NOTIFICATION_VIBRATION_STRONG, owner)) {
            notificationVibrationLevel =
                snapshot.toDeviceControl(DeviceSettingsField.NOTIFICATION_VIBRATION_STRONG)
        }
    }

    /**
     * Mirrors a command onto the device model. Name commands store the trimmed value.
     */
    private fun SbDevice.applyAppliedCommand(command: WearableSettingsCommand) {
        when (command) {
            is WearableSettingsCommand.CoreDeviceName -> name = command.value.trim()
            is WearableSettingsCommand.PulseDeviceName -> name = command.value.trim()
            is WearableSettingsCommand.PulseInteraction -> {
                // Example: if only tap tempo is locked, isInteractionLockActive and isTapLocked
                // become true while the play/pause and wheel locks become false.
                val tapTempoLocked = InteractionLockAccess.isTapTempoLocked(command.access.capabilityMask)
                val playPauseLocked = InteractionLockAccess.isPlayPauseLocked(command.access.capabilityMask)
                val wheelLocked = InteractionLockAccess.isWheelLocked(command.access.wheelAccess)
                isInteractionLockActive = tapTempoLocked || playPauseLocked || wheelLocked
                isTapLocked = tapTempoLocked
                isPlayPauseLocked = playPauseLocked
                isWheelLocked = wheelLocked
            }
            is WearableSettingsCommand.PulseStatusLight -> interactionLightsOffSettings = command.enabled
            is WearableSettingsCommand.CoreAppDock -> Unit
        }
    }

    /**
     * The support check returns before the when, so an unsupported field never reaches error(). A
     * supported field other than these seven throws IllegalStateException.
     */
    private fun CoreDevice.applyControlField(
        snapshot: DeviceSettingsSnapshot,
        field: DeviceSettingsField,
        owner: DeviceSettingsFieldOwner = DeviceSettingsFieldOwner.S_9740
    ) {
        if (!snapshot.supportsAppMapping(field, owner)) return
        val control = if (snapshot.isEnabled(field)) SbDeviceControl.on else SbDeviceControl.off
        when (field) {
            DeviceSettingsField.STEP_COUNTER -> stepCounter = control
            DeviceSettingsField.PRACTICE_TRACKING_LIGHT -> practiceTrackinLight = control
            DeviceSettingsField.ALARM_START_STRONG -> alarmStartStrong = control
            DeviceSettingsField.CHARGING_LED -> chargeLED = control
            DeviceSettingsField.EXTENDED_SLEEP_TIMEOUT -> extendedSleepTimeOut = control
            DeviceSettingsField.METRONOME_EXTENDED_SLEEP_TIMEOUT -> metronomeExtendedSleepTimeout = control
            DeviceSettingsField.METRONOME_NO_SLEEP -> metronomeNoSleep = control
            else -> error("Unsupported control field $field for app projection.")
        }
    }

    /**
     * The default owner is S_9740. Notification and step-counter fields pass their own owner.
     */
    private fun DeviceSettingsSnapshot.supportsAppMapping(
        field: DeviceSettingsField,
        owner: DeviceSettingsFieldOwner = DeviceSettingsFieldOwner.S_9740
    ): Boolean =
        DeviceSettingsSupportMatrix.isWritableBy(owner, product, firmware, field)

    private fun DeviceSettingsSnapshot.toDeviceControl(field: DeviceSettingsField): SbDeviceControl =
        if (isEnabled(field)) SbDeviceControl.on else SbDeviceControl.off

    /**
     * Example: 3 is in 0..10 and is looked up as a byte, while 11 or null gives
     * SbLanguage.undefined.
     */
    private fun Int?.toCoreLanguage(): SbLanguage =
        if (this != null && this in CORE_LANGUAGE_BYTE_RANGE) {
            SbLanguage.getLanguageForByte(toByte())
        } else {
            SbLanguage.undefined
        }

    /**
     * Lets loadStoredDevice return either a possibly-null device or a ready-made failure without
     * throwing.
     */
    private sealed interface BridgeValue<out T> {
        data class Success<T>(val value: T) : BridgeValue<T>
        data class Failure(val result: BleResult.Failure) : BridgeValue<Nothing>
    }

    /**
     * covers example: with a watermark of (5, 2), keys (4, 9), (5, 2) and (5, 0) are covered, but
     * (5, 3) and (6, 0) are not. Any lower handle session is covered whatever its generation.
     */
    private data class ConnectionWatermark(val handleSessionId: Long, val connectionGeneration: Long) {
        fun covers(key: NordicInitialSyncKey): Boolean =
            key.handleSessionId < handleSessionId ||
                (key.handleSessionId == handleSessionId && key.connectionGeneration <= connectionGeneration)

        /**
         * Strict ordering: an equal pair is not newer, so markDisconnected leaves the stored
         * watermark as it is.
         */
        fun isNewerThan(previous: ConnectionWatermark): Boolean =
            handleSessionId > previous.handleSessionId ||
                (handleSessionId == previous.handleSessionId && connectionGeneration > previous.connectionGeneration)
    }

    /** A confirmed settings snapshot together with the device projection it replaced. */
    private data class ConfirmedSettingsRecord(
        val snapshot: DeviceSettingsSnapshot,
        val previousProjection: CoreSettingsProjection
    )

    /**
     * A copy of the 19 fields that applyConfirmedSettings can write. discardConfirmed uses it to
     * roll them back.
     */
    private data class CoreSettingsProjection(
        val wristPlacement: SbWristPlacement,
        val clockDisplay: SbClockDisplay,
        val raiseToWake: SbRaiseToWake,
        val volumeAlarm: SbVolumeAlarm,
        val language: SbLanguage,
        val practiceTrackingLight: SbDeviceControl,
        val alarmStartStrong: SbDeviceControl,
        val chargeLed: SbDeviceControl,
        val extendedSleepTimeout: SbDeviceControl,
        val metronomeExtendedSleepTimeout: SbDeviceControl,
        val metronomeNoSleep: SbDeviceControl,
        val stepCounter: SbDeviceControl,
        val notificationControl: SbDeviceControl,
        val notificationIncomingCall: SbNotificationIncomingCall,
        val notificationVibrations: SbNotificationVibrations,
        val notificationVibrationsInDnd: SbNotificationVibrationsInDnD,
        val notificationsInDnd: SbNotificationsInDnD,
        val notificationFlash: SbDeviceControl,
        val notificationVibrationLevel: SbDeviceControl
    ) {
        fun restore(device: CoreDevice) {
            device.wristPlacement = wristPlacement
            device.clockDisplay = clockDisplay
            device.raiseToWake = raiseToWake
            device.volumeAlarm = volumeAlarm
            device.language = language
            device.practiceTrackinLight = practiceTrackingLight
            device.alarmStartStrong = alarmStartStrong
            device.chargeLED = chargeLed
            device.extendedSleepTimeOut = extendedSleepTimeout
            device.metronomeExtendedSleepTimeout = metronomeExtendedSleepTimeout
            device.metronomeNoSleep = metronomeNoSleep
            device.stepCounter = stepCounter
            device.notificationControl = notificationControl
            device.notificationIncomingCall = notificationIncomingCall
            device.notificationVibrations = notificationVibrations
            device.notificationVibrationsInDnd = notificationVibrationsInDnd
            device.notificationsInDnd = notificationsInDnd
            device.notificationFlash = notificationFlash
            device.notificationVibrationLevel = notificationVibrationLevel
        }

        companion object {
            fun capture(device: CoreDevice): CoreSettingsProjection =
                CoreSettingsProjection(
                    wristPlacement = device.wristPlacement,
                    clockDisplay = device.clockDisplay,
                    raiseToWake = device.raiseToWake,
                    volumeAlarm = device.volumeAlarm,
                    language = device.language,
                    practiceTrackingLight = device.practiceTrackinLight,
                    alarmStartStrong = device.alarmStartStrong,
                    chargeLed = device.chargeLED,
                    extendedSleepTimeout = device.extendedSleepTimeOut,
                    metronomeExtendedSleepTimeout = device.metronomeExtendedSleepTimeout,
                    metronomeNoSleep = device.metronomeNoSleep,
                    stepCounter = device.stepCounter,
                    notificationControl = device.notificationControl,
                    notificationIncomingCall = device.notificationIncomingCall,
                    notificationVibrations = device.notificationVibrations,
                    notificationVibrationsInDnd = device.notificationVibrationsInDnd,
                    notificationsInDnd = device.notificationsInDnd,
                    notificationFlash = device.notificationFlash,
                    notificationVibrationLevel = device.notificationVibrationLevel
                )
        }
    }

    /**
     * Data-class equality covers all four parts. connectionKey drops serviceGeneration, grouping
     * every service generation of one connection.
     */
    private data class ProfileKey(
        val handleSessionId: Long,
        val identity: WearableIdentity,
        val connectionGeneration: Long,
        val serviceGeneration: Long
    ) {
        fun connectionKey(): NordicInitialSyncKey =
            NordicInitialSyncKey(
                handleSessionId = handleSessionId,
                identity = identity,
                connectionGeneration = connectionGeneration
            )

        companion object {
            // Throws IllegalStateException on invalid metadata, so callers use it only after
            // isProductionProfile has passed.
            fun from(identity: WearableIdentity, profile: DeviceProfileSnapshot): ProfileKey =
                fromOrNull(identity, profile) ?: error("Required value was null.")

            // Example: a handleSessionId of 0 or a serviceGeneration of -1 gives null. Zero
            // generations are accepted.
            fun fromOrNull(identity: WearableIdentity, profile: DeviceProfileSnapshot): ProfileKey? {
                val handleSessionId = profile.handleSessionId.takeIf { it > 0L } ?: return null
                val connectionGeneration = profile.connectionGeneration.takeIf { it >= 0L } ?: return null
                val serviceGeneration = profile.serviceGeneration.takeIf { it >= 0L } ?: return null
                return ProfileKey(
                    handleSessionId = handleSessionId,
                    identity = identity,
                    connectionGeneration = connectionGeneration,
                    serviceGeneration = serviceGeneration
                )
            }
        }
    }

    /**
     * The operation strings tag each failure kind. The DETAIL_ keys name the entries of a
     * failure's details map.
     */
    private companion object {
        const val OPERATION_PERSIST = "wearable.profile.app_persist"
        const val OPERATION_PERSIST_SETTINGS = "wearable.settings.app_persist"
        const val OPERATION_INITIALIZE = "wearable.profile.app_initialize"
        const val DETAIL_STORE_OPERATION = "store_operation"
        const val DETAIL_MAPPING_REASON = "mapping_reason"
        const val DETAIL_EXCEPTION = "exception"
        const val DETAIL_PARSE_CODE = "parse_error_code"
        /**
         * The settings products that saveConfirmed accepts, matching the non-null results of
         * toSettingsProductOrNull.
         */
        val CORE_SETTINGS_PRODUCTS = setOf(
            DeviceSettingsProduct.CORE,
            DeviceSettingsProduct.CORE_TWO,
            DeviceSettingsProduct.SPARK
        )
        /**
         * The accepted language bytes, inclusive at both ends.
         */
        val CORE_LANGUAGE_BYTE_RANGE = 0..10
    }
}
