/*
 * Serializes every wearable settings read and write for one handle session behind a single mutex,
 * and makes submitted commands durable by enqueuing them in a command store before running them. A
 * submit checks the product against the current or last known profile and enqueues the command.
 * Only when a matching ready profile exists does it run the product's executor, save the applied
 * command in the repository and acknowledge the queue entry; otherwise it reports Queued. start
 * collects device state and launches a replay whenever a ready profile brings a new
 * connection/service generation pair: queued commands first, then the repository's reconnect
 * commands, then a Pulse status-light refresh. Direct calls share the same mutex but are never
 * stored, and close marks the coordinator closed, closes the three executors concurrently and
 * waits for the current mutex holder.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockSettingsExecutor
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommand
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandKey
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.name.CoreDeviceNameExecutor
import com.fendebex.bluetooth.wearable.settings.name.CoreDeviceNameWriteEvidence
import com.fendebex.bluetooth.wearable.settings.name.CoreDeviceNameWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSetting
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsExecutor
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsState
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsVerification
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseStatusLightSnapshot
import com.fendebex.bluetooth.wearable.settings.pulse.PulseWearableDeviceSettings
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Builds one executor per settings family over the same identity, session, connection and state
 * flow. The default clock turns System.nanoTime into milliseconds, so 5_000_000_000 ns reads as
 * 5000 ms.
 */
internal class DurableWearableSettingsCommandCoordinator(
    private val identity: WearableIdentity,
    private val handleSessionId: Long,
    connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val repository: DeviceSettingsRepository,
    private val commandStore: WearableSettingsCommandStore,
    private val isProfileQuarantined: (DeviceProfileSnapshot) -> Boolean,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND }
) {
    // The one lock that orders submits, direct calls, replays and close. Mutex is not reentrant,
    // so code already holding it must not call another locked method of this class, or it suspends
    // forever.
    private val commandMutex = Mutex()
    // Flipped once by start so a second start fails its check instead of adding a second
    // collector.
    private val started = AtomicBoolean(false)
    // Set once by close and checked at the top of every locked path, so work that reaches the
    // mutex after close returns a closed failure instead of touching an executor.
    internal val closed = AtomicBoolean(false)
    // Builds the failure values returned below, each tagged with one of the operation strings from
    // the companion object.
    private val diagnostics = DeviceSettingsDiagnostics(identity, logger, monotonicClockMillis)
    internal val coreNameExecutor = CoreDeviceNameExecutor(
        identity = identity,
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis
    )
    internal val coreAppDockExecutor = CoreAppDockSettingsExecutor(
        identity = identity,
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis
    )
    internal val pulseExecutor = PulseDeviceSettingsExecutor(
        identity = identity,
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis
    )
    // Written only by the state collector and never cleared here, so submits can still choose and
    // validate a product while the wearable is disconnected and queue the command. Volatile
    // because submit callers read it from other coroutines.
    @Volatile
    internal var lastKnownProfile: DeviceProfileSnapshot? = null
    // Generation the most recent replay was launched for; only the collector reads and writes it,
    // and it keeps repeated emissions of one ready profile from launching duplicate replays.
    internal var scheduledReplayGeneration: DeviceSettingsGeneration? = null

    // Public Pulse facade; every call on it goes through withDirectCommandAccess.
    val pulse: PulseWearableDeviceSettings = CommandExcludingPulseDeviceSettings()

    init {
        // A session id of zero or below throws IllegalArgumentException at construction.
        require(handleSessionId > 0) {
            "A durable settings command coordinator requires a live handle session."
        }
    }

    // Must be called once and before close; the collector and every replay it launches are
    // children of the given scope, so cancelling that scope stops them.
    fun start(scope: CoroutineScope) {
        check(!closed.get()) { "A closed durable settings command coordinator cannot be started." }
        check(started.compareAndSet(false, true)) {
            "Durable settings command observation may only be started once."
        }
        // Only the Pulse executor is started here; the two Core executors are used without a start
        // call.
        pulseExecutor.start(scope)
        scope.launch {
            deviceState.collect { state ->
                val profile = state.readyProfileOrNull()
                if (profile != null) {
                    lastKnownProfile = profile
                }
                // Skips states without a ready profile and generations already scheduled.
                // Emissions for (connection 3, service 1), (3, 1) and then (3, 2) launch two
                // replays, one for each distinct pair.
                if (profile?.deviceSettingsGeneration == null ||
                    profile.deviceSettingsGeneration == scheduledReplayGeneration
                ) {
                    return@collect
                }
                // Recorded before launching, so a repeat emission that arrives before the replay
                // gets the mutex does not schedule another one.
                scheduledReplayGeneration = profile.deviceSettingsGeneration
                // A separate coroutine keeps the collector from blocking on the mutex. An outdated
                // replay re-checks the profile once it holds the lock and returns without doing
                // anything.
                scope.launch {
                    replayPendingCommands(profile)
                }
            }
        }
    }

    // compareAndSet makes close idempotent; any later call returns at once without waiting for the
    // executors.
    suspend fun close() {
        if (!closed.compareAndSet(false, true)) return
        coroutineScope {
            // UNDISPATCHED starts each executor's close immediately, up to its first suspension,
            // so closing is not delayed behind the command that holds the mutex.
            val pulseClosed = async(start = CoroutineStart.UNDISPATCHED) { pulseExecutor.close() }
            val coreName = async(start = CoroutineStart.UNDISPATCHED) { coreNameExecutor.close() }
            val coreAppDock = async(start = CoroutineStart.UNDISPATCHED) {
                coreAppDockExecutor.close()
            }
            // Waits for any command that currently holds the mutex to finish.
            commandMutex.withLock {}
            // Awaited only after the mutex was briefly acquired; coroutineScope rethrows if any
            // executor close throws.
            pulseClosed.await()
            coreName.await()
            coreAppDock.await()
        }
    }

    // Runs the block under the command mutex with no closed or quarantine check; the block must
    // not call this coordinator's locked methods.
    suspend fun <T> withExclusiveCommandAccess(block: suspend () -> T): T =
        commandMutex.withLock {
            block()
        }

    // Direct, non-durable write. The product comes from the current profile only, not the last
    // known one, so while disconnected this returns a not-connected failure and nothing is queued.
    suspend fun setDeviceName(name: String): BleResult<WearableDeviceNameWriteReceipt> =
        withDirectCommandAccess(OPERATION_SET_DEVICE_NAME) {
            val profile = deviceState.value.profile
            when (profile?.product) {
                null -> BleResult.Failure(
                    diagnostics.notConnectedFailure(OPERATION_SET_DEVICE_NAME)
                )
                // Pulse receipts are checked and converted by mapPulseNameResult, which throws if
                // the receipt is not a device-name receipt.
                WearableProduct.PULSE -> mapPulseNameResult(pulseExecutor.setDeviceName(name))
                WearableProduct.CORE,
                WearableProduct.CORE_TWO,
                WearableProduct.SPARK -> mapCoreNameResult(coreNameExecutor.setDeviceName(name))
                // An unknown product fails without touching any executor.
                WearableProduct.UNKNOWN -> BleResult.Failure(
                    diagnostics.unsupportedProductFailure(
                        OPERATION_SET_DEVICE_NAME,
                        WearableProduct.UNKNOWN,
                        "Device-name writes require a supported wearable profile."
                    )
                )
            }
        }

    // Durable name write: the last known profile is accepted, so the command can be queued while
    // disconnected and replayed on the next ready generation.
    suspend fun submitDeviceName(
        name: String
    ): BleResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> {
        val validated: BleResult<WearableSettingsCommand> = when (currentOrLastKnownProduct()) {
            null -> BleResult.Failure(
                diagnostics.notConnectedFailure(OPERATION_SUBMIT_DEVICE_NAME)
            )
            // Invalid names surface as an invalid-data failure rather than an exception, through
            // validatedCommand catching IllegalArgumentException from the command constructor.
            WearableProduct.PULSE -> validatedCommand(OPERATION_SUBMIT_DEVICE_NAME) {
                WearableSettingsCommand.PulseDeviceName(name)
            }
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> validatedCommand(OPERATION_SUBMIT_DEVICE_NAME) {
                WearableSettingsCommand.CoreDeviceName(name)
            }
            WearableProduct.UNKNOWN -> BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    OPERATION_SUBMIT_DEVICE_NAME,
                    WearableProduct.UNKNOWN,
                    "Device-name submission requires a supported wearable profile."
                )
            )
        }
        // A validation failure returns before anything is enqueued.
        val command = when (validated) {
            is BleResult.Failure -> return validated
            is BleResult.Success -> validated.value
        }

        // Only the two name variants can reach this block; the error branch exists because the
        // when must cover every command type.
        return submitCommand(command) {
            when (command) {
                is WearableSettingsCommand.CoreDeviceName ->
                    mapCoreNameResult(coreNameExecutor.setDeviceName(name))
                is WearableSettingsCommand.PulseDeviceName ->
                    mapPulseNameResult(pulseExecutor.setDeviceName(name))
                is WearableSettingsCommand.PulseInteraction,
                is WearableSettingsCommand.PulseStatusLight,
                is WearableSettingsCommand.CoreAppDock ->
                    error("A device name produced an unrelated settings command.")
            }
        }
    }

    // Checks only the product (Pulse, from the current or last known profile); no firmware check
    // applies to interaction access.
    suspend fun submitPulseInteractionAccess(
        access: PulseInteractionAccess
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> {
        when (val known = requireKnownPulseProduct(OPERATION_SUBMIT_PULSE_INTERACTION)) {
            is BleResult.Failure -> return known
            is BleResult.Success -> Unit
        }
        val command = WearableSettingsCommand.PulseInteraction(access)
        return submitCommand(command) {
            pulseExecutor.setInteractionAccess(access)
        }
    }

    // Also requires Pulse firmware at or above the status-light minimum before anything is
    // enqueued.
    suspend fun submitPulseStatusLightEnabled(
        enabled: Boolean
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> {
        when (val known = requireKnownPulseStatusLight(OPERATION_SUBMIT_PULSE_STATUS_LIGHT)) {
            is BleResult.Failure -> return known
            is BleResult.Success -> Unit
        }
        val command = WearableSettingsCommand.PulseStatusLight(enabled)
        return submitCommand(command) {
            pulseExecutor.setStatusLightEnabled(enabled)
        }
    }

    // Direct read under the mutex. No product or firmware check is made here, so an unsupported
    // device is left to the App Dock executor.
    suspend fun readAppDockConfiguration(): BleResult<AppDockConfiguration> =
        withDirectCommandAccess(OPERATION_READ_APP_DOCK) {
            coreAppDockExecutor.readConfiguration()
        }

    // Requires a Core-family product with App Dock firmware before queueing.
    suspend fun submitAppDockConfiguration(
        configuration: AppDockConfiguration
    ): BleResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> {
        when (val known = requireKnownAppDockProduct(OPERATION_SUBMIT_APP_DOCK)) {
            is BleResult.Failure -> return known
            is BleResult.Success -> Unit
        }
        val command = WearableSettingsCommand.CoreAppDock(configuration)
        return submitCommand(command) {
            coreAppDockExecutor.setConfiguration(configuration)
        }
    }

    // Order is enqueue, then a ready-profile check, execute, persist and acknowledge. The queue
    // entry is removed only after both the device write and the repository save succeed. A failure
    // at any later step returns that failure and leaves the entry queued, so the next replay
    // writes it again.
    private suspend fun <T> submitCommand(
        command: WearableSettingsCommand,
        execute: suspend () -> BleResult<T>
    ): BleResult<WearableSettingsCommandOutcome<T>> = commandMutex.withLock {
        // Checked under the lock so a submit waiting behind close cannot enqueue afterwards.
        if (closed.get()) {
            return@withLock BleResult.Failure(
                diagnostics.closedFailure(OPERATION_SUBMIT_COMMAND)
            )
        }
        val pending = when (val enqueued = commandStore.enqueue(identity, command)) {
            is BleResult.Failure -> return@withLock enqueued
            is BleResult.Success -> enqueued.value
        }
        // Without a matching ready profile the command stays queued for the next replay.
        val profile = readyProfileFor(command) ?: return@withLock BleResult.Success(
            WearableSettingsCommandOutcome.Queued(command.key)
        )
        // A failed device write is returned as is, with the command still pending in the store.
        val value = when (val executed = execute()) {
            is BleResult.Failure -> return@withLock executed
            is BleResult.Success -> executed.value
        }
        // The write already reached the device here; a save failure still returns Failure and
        // keeps the entry queued.
        when (val persisted = persistAppliedCommand(profile, command)) {
            is BleResult.Failure -> return@withLock persisted
            is BleResult.Success -> Unit
        }
        // If acknowledgement fails the caller sees a failure even though the setting was applied
        // and saved, and the entry is replayed later.
        when (val acknowledged = commandStore.acknowledge(identity, pending)) {
            is BleResult.Failure -> acknowledged
            is BleResult.Success -> BleResult.Success(WearableSettingsCommandOutcome.Applied(value))
        }
    }

    // The quarantine check only applies when the current state has a ready profile; without one
    // the block still runs and the executor handles the connection state.
    internal suspend fun <T> withDirectCommandAccess(
        operation: String,
        block: suspend () -> BleResult<T>
    ): BleResult<T> = commandMutex.withLock {
        if (closed.get()) {
            return@withLock BleResult.Failure(diagnostics.closedFailure(operation))
        }
        deviceState.value.readyProfileOrNull()?.let { profile ->
            if (isProfileQuarantined(profile)) {
                return@withLock BleResult.Failure(
                    diagnostics.staleGenerationFailure(operation)
                )
            }
        }
        // Runs while still holding the mutex, so it never overlaps a submit or replay.
        block()
    }

    // Replays in three phases under the mutex and stops silently at the first failure or
    // generation change, leaving unrun commands queued. A failed store load ends the replay with
    // nothing done.
    internal suspend fun replayPendingCommands(profile: DeviceProfileSnapshot) {
        commandMutex.withLock {
            if (!isExactReadyProfile(profile) || closed.get()) return
            // Only commands this profile supports are replayed; the others stay queued for a later
            // profile.
            val pending = when (val loaded = commandStore.load(identity)) {
                is BleResult.Failure -> return
                is BleResult.Success -> loaded.value
            }.filter { command -> command.command.supports(profile) }
            // Keys of the supported pending commands, used below to skip duplicate reconnect
            // commands and the status-light refresh.
            val pendingKeys = pending.mapTo(mutableSetOf()) { it.key }
            for (command in pending) {
                // Re-checked before every write, because the connection can change generation
                // while earlier commands run.
                if (!isExactReadyProfile(profile)) return
                if (executePendingCommand(command.command) is BleResult.Failure) return
                if (persistAppliedCommand(profile, command.command) is BleResult.Failure) return
                // Acknowledging each command right away keeps progress if a later command fails.
                if (commandStore.acknowledge(identity, command) is BleResult.Failure) return
            }
            if (!isExactReadyProfile(profile)) return
            // Cancellation is rethrown so scope cancellation still ends the coroutine; any other
            // exception ends the replay quietly.
            val loadedReconnect = try {
                repository.loadReconnectCommands(identity, handleSessionId, profile)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                return
            }
            val reconnectCommands = when (loadedReconnect) {
                is BleResult.Failure -> return
                is BleResult.Success -> loadedReconnect.value
            }
            // Commands that still had a pending entry were already replayed above.
            for (command in reconnectCommands) {
                // Reconnect commands the profile does not support are skipped, not treated as
                // failures.
                if (command.key in pendingKeys || !command.supports(profile)) continue
                if (!isExactReadyProfile(profile)) return
                // Reconnect commands are only executed; they are not saved or acknowledged, since
                // they come from the repository rather than the queue.
                if (executePendingCommand(command) is BleResult.Failure) return
            }
            // Runs only after both phases completed without a failure or generation change.
            refreshAndPersistPulseStatusLight(profile, pendingKeys)
        }
    }

    // Reads the device's current status light and saves it as an applied command, so the
    // repository matches the device. Skipped when a queued status-light command was just replayed,
    // because that value was written and saved already.
    private suspend fun refreshAndPersistPulseStatusLight(
        profile: DeviceProfileSnapshot,
        pendingKeys: Set<WearableSettingsCommandKey>
    ) {
        if (!profile.supportsPulseStatusLight() ||
            WearableSettingsCommandKey.PULSE_STATUS_LIGHT in pendingKeys ||
            !isExactReadyProfile(profile)
        ) {
            return
        }
        // A failed read ends the refresh without saving anything.
        val snapshot = when (val refreshed = pulseExecutor.refreshStatusLight()) {
            is BleResult.Failure -> return
            is BleResult.Success -> refreshed.value
        }
        // Discards a snapshot taken on another connection or service generation, or when the
        // profile is no longer exactly ready.
        if (snapshot.connectionGeneration != profile.connectionGeneration ||
            snapshot.serviceGeneration != profile.serviceGeneration ||
            !isExactReadyProfile(profile)
        ) {
            return
        }
        // The save result is ignored; a failure here only leaves the repository's stored value
        // unchanged.
        persistAppliedCommand(
            profile,
            WearableSettingsCommand.PulseStatusLight(snapshot.enabled)
        )
    }

    // Runs a stored command on its executor and discards the receipt, so replay checks success
    // only, not the receipt fields that mapPulseNameResult checks.
    private suspend fun executePendingCommand(
        command: WearableSettingsCommand
    ): BleResult<Unit> {
        val result: BleResult<*> = when (command) {
            is WearableSettingsCommand.CoreDeviceName ->
                coreNameExecutor.setDeviceName(command.value)
            is WearableSettingsCommand.PulseDeviceName ->
                pulseExecutor.setDeviceName(command.value)
            is WearableSettingsCommand.PulseInteraction ->
                pulseExecutor.setInteractionAccess(command.access)
            is WearableSettingsCommand.PulseStatusLight ->
                pulseExecutor.setStatusLightEnabled(command.enabled)
            is WearableSettingsCommand.CoreAppDock ->
                coreAppDockExecutor.setConfiguration(command.configuration)
        }
        // Failure keeps its own diagnostics; success collapses to Unit.
        return when (result) {
            is BleResult.Failure -> result
            is BleResult.Success -> BleResult.Success(Unit)
        }
    }

    // Inline so the factory runs in the caller's frame. Only IllegalArgumentException becomes a
    // failure; any other exception propagates.
    private inline fun validatedCommand(
        operation: String,
        factory: () -> WearableSettingsCommand
    ): BleResult<WearableSettingsCommand> = try {
        BleResult.Success(factory())
    } catch (error: IllegalArgumentException) {
        BleResult.Failure(diagnostics.invalidDataFailure(
            operation,
            "The requested wearable setting value is invalid."
        ))
    }

    // Turns a Pulse settings receipt into the shared name receipt. Either check throws
    // IllegalStateException if the receipt is for another setting or carries a different
    // verification.
    internal fun mapPulseNameResult(
        result: BleResult<PulseDeviceSettingsWriteReceipt>
    ): BleResult<WearableDeviceNameWriteReceipt> = when (result) {
        is BleResult.Failure -> result
        is BleResult.Success -> {
            val receipt = result.value
            check(receipt.setting == PulseDeviceSetting.DEVICE_NAME)
            check(receipt.verification == PulseDeviceSettingsVerification.TRANSPORT_ACCEPTED_UNVERIFIED)
            BleResult.Success(
                WearableDeviceNameWriteReceipt(
                    WearableProduct.PULSE,
                    WearableDeviceNameWriteEvidence.TRANSPORT_ACCEPTED_UNVERIFIED,
                    receipt.connectionGeneration,
                    receipt.serviceGeneration
                )
            )
        }
    }

    // The product comes from the current profile, falling back to the last known one; a missing
    // product means not connected.
    private fun requireKnownPulseProduct(operation: String): BleResult<Unit> {
        val product = currentOrLastKnownProduct() ?: return BleResult.Failure(
            diagnostics.notConnectedFailure(operation)
        )
        if (product != WearableProduct.PULSE) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    product,
                    "This setting is available only for Pulse."
                )
            )
        }
        return BleResult.Success(Unit)
    }

    // Same fallback as above, plus a firmware gate; a null firmware revision counts as
    // unsupported.
    private fun requireKnownPulseStatusLight(operation: String): BleResult<Unit> {
        // This may be a non-ready current profile or the last known one, so the check can pass
        // while disconnected.
        val profile = deviceState.value.profile ?: lastKnownProfile
            ?: return BleResult.Failure(diagnostics.notConnectedFailure(operation))
        val product = profile.product
            ?: return BleResult.Failure(diagnostics.notConnectedFailure(operation))
        if (product != WearableProduct.PULSE) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    product,
                    "Status-light settings are available only for Pulse."
                )
            )
        }
        val firmwareRevision = profile.firmwareRevision
        if (firmwareRevision == null ||
            firmwareRevision < MINIMUM_PULSE_STATUS_LIGHT_FIRMWARE
        ) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    product,
                    "Status-light settings require supported Pulse firmware."
                )
            )
        }
        return BleResult.Success(Unit)
    }

    // Mirrors the App Dock rules in supports, so anything accepted here can later be replayed on
    // the same kind of profile.
    private fun requireKnownAppDockProduct(operation: String): BleResult<Unit> {
        val profile = deviceState.value.profile ?: lastKnownProfile
            ?: return BleResult.Failure(diagnostics.notConnectedFailure(operation))
        val product = profile.product
            ?: return BleResult.Failure(diagnostics.notConnectedFailure(operation))
        if (product !in CORE_FAMILY_PRODUCTS) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    product,
                    "App Dock settings require a supported Core-family profile."
                )
            )
        }
        val firmwareRevision = profile.firmwareRevision
        if (firmwareRevision == null || firmwareRevision < MINIMUM_APP_DOCK_FIRMWARE) {
            return BleResult.Failure(
                diagnostics.unsupportedProductFailure(
                    operation,
                    product,
                    "App Dock settings require supported Core-family firmware."
                )
            )
        }
        return BleResult.Success(Unit)
    }

    // The current profile wins; the last known one is used only when the state has no profile at
    // all.
    private fun currentOrLastKnownProduct(): WearableProduct? =
        deviceState.value.profile?.product ?: lastKnownProfile?.product

    // Non-null only when the live state is ready for this session, the command fits the product
    // and firmware, and the profile is not quarantined; otherwise submitCommand reports Queued.
    private fun readyProfileFor(command: WearableSettingsCommand): DeviceProfileSnapshot? =
        deviceState.value.readyProfileOrNull()?.takeIf { profile ->
            command.supports(profile) && !isProfileQuarantined(profile)
        }

    // Turns both thrown exceptions and failure results into diagnostics failures; only the
    // exception's class name is kept.
    private suspend fun persistAppliedCommand(
        profile: DeviceProfileSnapshot,
        command: WearableSettingsCommand
    ): BleResult<Unit> {
        val result = try {
            repository.saveAppliedCommand(identity, handleSessionId, profile, command)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return BleResult.Failure(
                diagnostics.repositoryExceptionFailure(
                    OPERATION_PERSIST_COMMAND,
                    error.javaClass.name
                )
            )
        }
        return when (result) {
            is BleResult.Success -> result
            is BleResult.Failure -> BleResult.Failure(
                diagnostics.repositoryFailure(OPERATION_PERSIST_COMMAND, result.failure)
            )
        }
    }

    // Quarantine is checked first. The live profile must match the expected one in product, both
    // generations and session id; firmware is not compared.
    private fun isExactReadyProfile(expected: DeviceProfileSnapshot): Boolean {
        if (isProfileQuarantined(expected)) return false
        val actual = deviceState.value.readyProfileOrNull()
        return actual != null &&
            actual.product == expected.product &&
            actual.connectionGeneration == expected.connectionGeneration &&
            actual.serviceGeneration == expected.serviceGeneration &&
            actual.handleSessionId == expected.handleSessionId
    }

    // Pairs the two generations; it is the key start uses to decide whether a replay is due.
    private val DeviceProfileSnapshot.deviceSettingsGeneration: DeviceSettingsGeneration
        get() = DeviceSettingsGeneration(connectionGeneration, serviceGeneration)

    // If the state is READY at generations (4, 2) but the stored profile snapshot says (4, 1),
    // this returns null.
    internal fun WearableDeviceState.readyProfileOrNull(): DeviceProfileSnapshot? {
        val snapshot = profile ?: return null
        return if (
            connectionState == WearableConnectionState.READY &&
            snapshot.handleSessionId == handleSessionId &&
            snapshot.connectionGeneration == connectionGeneration &&
            snapshot.serviceGeneration == serviceGeneration
        ) {
            snapshot
        } else {
            null
        }
    }

    // The command-side view of the same product and firmware rules the require functions apply
    // before queueing.
    private fun WearableSettingsCommand.supports(profile: DeviceProfileSnapshot): Boolean =
        when (this) {
            is WearableSettingsCommand.CoreDeviceName -> profile.product in CORE_FAMILY_PRODUCTS
            is WearableSettingsCommand.PulseDeviceName,
            is WearableSettingsCommand.PulseInteraction -> profile.product == WearableProduct.PULSE
            is WearableSettingsCommand.PulseStatusLight -> profile.supportsPulseStatusLight()
            is WearableSettingsCommand.CoreAppDock -> {
                val firmwareRevision = profile.firmwareRevision
                profile.product in CORE_FAMILY_PRODUCTS &&
                    firmwareRevision != null &&
                    firmwareRevision >= MINIMUM_APP_DOCK_FIRMWARE
            }
        }

    // Pulse only, with a firmware revision known and at or above the minimum.
    private fun DeviceProfileSnapshot.supportsPulseStatusLight(): Boolean {
        val revision = firmwareRevision
        return product == WearableProduct.PULSE &&
            revision != null &&
            revision >= MINIMUM_PULSE_STATUS_LIGHT_FIRMWARE
    }

    // Routes direct Pulse settings calls through the command mutex so they never interleave with durable commands.
    private inner class CommandExcludingPulseDeviceSettings : PulseWearableDeviceSettings {
        /**
         * Exposed straight from the executor without the mutex; reading state does not wait for
         * commands.
         */
        override val state: StateFlow<PulseDeviceSettingsState> = pulseExecutor.state

        override suspend fun setDeviceName(name: String): BleResult<PulseDeviceSettingsWriteReceipt> =
            withDirectCommandAccess(OPERATION_SET_PULSE_DEVICE_NAME) {
                pulseExecutor.setDeviceName(name)
            }

        override suspend fun setInteractionAccess(
            access: PulseInteractionAccess
        ): BleResult<PulseDeviceSettingsWriteReceipt> =
            withDirectCommandAccess(OPERATION_SET_PULSE_INTERACTION) {
                pulseExecutor.setInteractionAccess(access)
            }

        override suspend fun setStatusLightEnabled(
            enabled: Boolean
        ): BleResult<PulseDeviceSettingsWriteReceipt> =
            withDirectCommandAccess(OPERATION_SET_PULSE_STATUS_LIGHT) {
                pulseExecutor.setStatusLightEnabled(enabled)
            }

        /**
         * Refreshes also wait for the mutex, so they never run in the middle of a replay.
         */
        override suspend fun refreshStatusLight(): BleResult<PulseStatusLightSnapshot> =
            withDirectCommandAccess(OPERATION_REFRESH_PULSE_STATUS_LIGHT) {
                pulseExecutor.refreshStatusLight()
            }
    }

    // Turns a Core name receipt into the shared receipt type; the when over evidence has a single
    // branch for the only value it handles.
    internal fun mapCoreNameResult(
        result: BleResult<CoreDeviceNameWriteReceipt>
    ): BleResult<WearableDeviceNameWriteReceipt> = when (result) {
        is BleResult.Failure -> result
        is BleResult.Success -> {
            val receipt = result.value
            BleResult.Success(
                WearableDeviceNameWriteReceipt(
                    receipt.product,
                    when (receipt.evidence) {
                        CoreDeviceNameWriteEvidence
                            .WRITE_WITH_RESPONSE_TRANSPORT_ACKNOWLEDGED ->
                            WearableDeviceNameWriteEvidence.WRITE_RESPONSE_ACKNOWLEDGED
                    },
                    receipt.connectionGeneration,
                    receipt.serviceGeneration
                )
            )
        }
    }

    // Operation strings label diagnostics failures; the firmware minimums gate the status-light
    // and App Dock settings.
    private companion object {
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val OPERATION_SET_DEVICE_NAME = "wearable.settings.device_name"
        const val OPERATION_SUBMIT_COMMAND = "wearable.settings.command.submit"
        const val OPERATION_PERSIST_COMMAND = "wearable.settings.command.persist"
        const val OPERATION_SUBMIT_DEVICE_NAME = "wearable.settings.device_name.submit"
        const val OPERATION_SUBMIT_PULSE_INTERACTION =
            "wearable.settings.pulse.interaction.submit"
        const val OPERATION_SUBMIT_PULSE_STATUS_LIGHT =
            "wearable.settings.pulse.status_light.submit"
        const val OPERATION_READ_APP_DOCK = "core.settings.app_dock.read"
        const val OPERATION_SUBMIT_APP_DOCK = "wearable.settings.app_dock.submit"
        const val OPERATION_SET_PULSE_DEVICE_NAME = "pulse.settings.device_name"
        const val OPERATION_SET_PULSE_INTERACTION = "pulse.settings.interaction_access"
        const val OPERATION_SET_PULSE_STATUS_LIGHT = "pulse.settings.status_light"
        const val OPERATION_REFRESH_PULSE_STATUS_LIGHT = "pulse.settings.status_light.refresh"
        /**
         * Products that take Core name commands and App Dock settings.
         */
        val CORE_FAMILY_PRODUCTS = setOf(
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK
        )
        val MINIMUM_APP_DOCK_FIRMWARE = ProfileVersion(major = 1, minor = 6, patch = 0)
        val MINIMUM_PULSE_STATUS_LIGHT_FIRMWARE = ProfileVersion(
            major = 1,
            minor = 0,
            patch = 23
        )
    }
}
