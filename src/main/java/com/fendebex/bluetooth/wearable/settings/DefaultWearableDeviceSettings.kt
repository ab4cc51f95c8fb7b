/*
 * Manages the device settings for one live handle session by passing each call to one of three
 * collaborators. The consolidated controller owns the settings state, refresh, update and submit,
 * and the staged synchronization run before the device is reported ready. The durable command
 * coordinator handles the name, Pulse, app dock and direct commands, and the core command executor
 * sends the single core commands. When two locks are held, the consolidated exclusive operation is
 * always taken first and command access second. The factory-reset quarantine generation is shared
 * with both controllers through a lambda, so a value written after a reset is seen by later
 * checks. The controller is started once before use and closed at most once.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableUnpairCommandOutcome
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration
import com.fendebex.bluetooth.wearable.settings.appdock.CoreAppDockWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.ProcessWearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommand
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandExecutor
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlan
import com.fendebex.bluetooth.wearable.settings.pulse.PulseDeviceSettingsWriteReceipt
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.bluetooth.wearable.settings.pulse.PulseWearableDeviceSettings

import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The default clock turns System.nanoTime into milliseconds; for example, 2_500_000_000 ns becomes
 * 2500 ms. Only differences between readings are meaningful, because nanoTime has no fixed origin.
 */
@Suppress("TooManyFunctions")
internal class DefaultWearableDeviceSettings(
    private val identity: WearableIdentity,
    private val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val repository: DeviceSettingsRepository,
    private val mutationStore: DeviceSettingsMutationStore,
    commandStore: WearableSettingsCommandStore = ProcessWearableSettingsCommandStore(),
    private val defaultsProvider: DeviceSettingsDefaultsProvider = DeviceSettingsDefaultsProvider.NONE,
    logger: BleEventLogger = BleEventLogger.NONE,
    monotonicClockMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLISECOND },
    private val firstUseUnlockSettingsDelayMillis: Long =
        DEFAULT_FIRST_USE_UNLOCK_SETTINGS_DELAY_MILLIS,
) : WearableDeviceSettings {

    // A zero unlock delay is allowed and simply skips the wait in initializeBeforeReady. A handle
    // session id of zero or below means there is no live session, so construction fails.
    init {
        require(handleSessionId > 0) { "A device settings controller requires a live handle session." }
        require(firstUseUnlockSettingsDelayMillis >= 0) {
            "The first-use unlock settings delay cannot be negative."
        }
    }

    // Serializes close so a second caller waits for the first one to finish. After that,
    // consolidated.beginClose returning false makes the later call return without doing any work.
    private val closeMutex = Mutex()
    private val diagnostics = DeviceSettingsDiagnostics(
        identity = identity,
        logger = logger,
        monotonicClockMillis = monotonicClockMillis,
    )
    // The quarantine lambda reads factoryResetQuarantinedGeneration on every call rather than
    // capturing it once, so a reset recorded later still takes effect.
    private val consolidated: CoreConsolidatedSettingsController = CoreConsolidatedSettingsController(
        identity = identity,
        handleSessionId = handleSessionId,
        connection = connection,
        deviceState = deviceState,
        repository = repository,
        mutationStore = mutationStore,
        defaultsProvider = defaultsProvider,
        isProfileQuarantined = { profile -> isFactoryResetQuarantined(profile) },
        logger = logger,
        monotonicClockMillis = monotonicClockMillis,
    )
    // The coordinator gets the same quarantine check as the consolidated controller, so both treat
    // a profile from the reset generation the same way.
    private val commands: DurableWearableSettingsCommandCoordinator =
        DurableWearableSettingsCommandCoordinator(
            identity = identity,
            handleSessionId = handleSessionId,
            connection = connection,
            deviceState = deviceState,
            repository = repository,
            commandStore = commandStore,
            isProfileQuarantined = { profile -> isFactoryResetQuarantined(profile) },
            logger = logger,
            monotonicClockMillis = monotonicClockMillis,
        )
    // Used both for direct commands, which run under the coordinator's command access, and for the
    // staged pre-ready steps.
    private val coreCommandExecutor: CoreDeviceSettingsCommandExecutor =
        CoreDeviceSettingsCommandExecutor(
            identity = identity,
            handleSessionId = handleSessionId,
            connection = connection,
            deviceState = deviceState,
            logger = logger,
            monotonicClockMillis = monotonicClockMillis,
        )
    // Makes start one-shot even when several threads call it at once.
    private val started = AtomicBoolean(false)
    // Stays null until a factory reset succeeds while a ready profile exists. It then holds the
    // connection and service generations from the reset receipt.
    private var factoryResetQuarantinedGeneration: DeviceSettingsGeneration? = null

    override val state: StateFlow<DeviceSettingsState> = consolidated.state
    // Exposes the coordinator's Pulse settings object itself, so Pulse writes follow that
    // coordinator's rules.
    override val pulse: PulseWearableDeviceSettings = commands.pulse

    // A second call throws even if the first call's scope has since ended. The coordinator is
    // started before the consolidated controller.
    fun start(scope: CoroutineScope) {
        if (!started.compareAndSet(false, true)) {
            throw IllegalStateException("Device settings observation may only be started once.")
        }
        commands.start(scope)
        consolidated.start(scope)
    }

    // The connection's pending operations are cancelled while both command paths are already
    // closing, and close waits for the active consolidated operation to drain before awaiting both
    // close jobs.
    suspend fun close() {
        closeMutex.withLock {
            if (!consolidated.beginClose()) return
            // Both command paths close concurrently while pending connection
            // operations are cancelled and the active operation drains.
            coroutineScope {
                // UNDISPATCHED runs each close body in the current thread until its first
                // suspension, so both shutdowns have begun before pending operations are
                // cancelled.
                val commandClose = async(start = CoroutineStart.UNDISPATCHED) { commands.close() }
                val coreCommandClose = async(start = CoroutineStart.UNDISPATCHED) {
                    coreCommandExecutor.close()
                }
                connection.cancelPendingOperations()
                // Runs while the close jobs are suspended. If either close throws, coroutineScope
                // cancels the sibling and rethrows from close.
                consolidated.drainActiveOperation()
                commandClose.await()
                coreCommandClose.await()
            }
        }
    }

    // The name, Pulse and app dock calls below are plain passes to the durable command
    // coordinator.
    override suspend fun setDeviceName(
        name: String,
    ): BleResult<WearableDeviceNameWriteReceipt> = commands.setDeviceName(name)

    override suspend fun submitDeviceName(
        name: String,
    ): BleResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> =
        commands.submitDeviceName(name)

    override suspend fun submitPulseInteractionAccess(
        access: PulseInteractionAccess,
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        commands.submitPulseInteractionAccess(access)

    override suspend fun submitPulseStatusLightEnabled(
        enabled: Boolean,
    ): BleResult<WearableSettingsCommandOutcome<PulseDeviceSettingsWriteReceipt>> =
        commands.submitPulseStatusLightEnabled(enabled)

    override suspend fun readAppDockConfiguration(): BleResult<AppDockConfiguration> =
        commands.readAppDockConfiguration()

    override suspend fun submitAppDockConfiguration(
        configuration: AppDockConfiguration,
    ): BleResult<WearableSettingsCommandOutcome<CoreAppDockWriteReceipt>> =
        commands.submitAppDockConfiguration(configuration)

    // Refresh, update and the submit variants are plain passes to the consolidated controller.
    // submitForOwner only adds the owner argument.
    override suspend fun refresh(): BleResult<DeviceSettingsSnapshot> =
        consolidated.refresh()

    override suspend fun update(
        mutations: List<DeviceSettingsMutation>,
    ): BleResult<DeviceSettingsSnapshot> = consolidated.update(mutations)

    override suspend fun submit(
        mutations: List<DeviceSettingsMutation>,
    ): BleResult<DeviceSettingsUpdateOutcome> = consolidated.submit(mutations)

    override suspend fun submitForOwner(
        owner: DeviceSettingsFieldOwner,
        mutations: List<DeviceSettingsMutation>,
    ): BleResult<DeviceSettingsUpdateOutcome> = consolidated.submit(owner, mutations)

    // Holds the consolidated exclusive operation and then command access, so no settings sync or
    // command can run while the reset and its follow-up steps are in progress.
    override suspend fun factoryReset(): BleResult<CoreDeviceSettingsCommandReceipt> =
        consolidated.withExclusiveOperation {
            commands.withExclusiveCommandAccess {
                executeFactoryResetLocked()
            }
        }

    private suspend fun executeFactoryResetLocked(): BleResult<CoreDeviceSettingsCommandReceipt> {
        // With no ready profile for this session and its current generations, the reset is still
        // sent, but no quarantine is recorded and no defaults are queued.
        val previousProfile = deviceState.value.readyProfileOrNull()
            ?: return coreCommandExecutor.factoryReset()
        val result = coreCommandExecutor.factoryReset()
        // A failed reset returns at once and leaves the quarantine unchanged.
        val receipt = when (result) {
            is BleResult.Failure -> return result
            is BleResult.Success -> result.value
        }
        // Profiles whose connection and service generations match the receipt are now reported as
        // quarantined to both controllers.
        factoryResetQuarantinedGeneration = DeviceSettingsGeneration(
            connection = receipt.connectionGeneration,
            services = receipt.serviceGeneration,
        )
        // An UNKNOWN product maps to null, and a missing firmware revision also ends here. In both
        // cases the reset result is returned without restoring defaults.
        val product = previousProfile.product.toDeviceSettingsProduct() ?: return result
        val firmwareRevision = previousProfile.firmwareRevision ?: return result
        // Keeps only the defaults that the support matrix lets owner S_9740 write for this product
        // and firmware.
        val restorationMutations = defaultsProvider.mutationsFor(product, firmwareRevision)
            .filter {
                DeviceSettingsSupportMatrix.isWritableBy(
                    owner = DeviceSettingsFieldOwner.S_9740,
                    product = product,
                    firmware = firmwareRevision,
                    field = it.field,
                )
            }
        if (restorationMutations.isEmpty()) return result
        val startedAtMillis = diagnostics.nowMillis()
        // The restoration mutations are only queued here with source FACTORY_RESET. They are not
        // written to the device in this method.
        val enqueued = mutationStore.enqueue(
            identity = identity,
            mutations = restorationMutations,
            source = DeviceSettingsMutationSource.FACTORY_RESET,
        )
        // A failed enqueue is only logged, with payload size 0 and retry count 0. The caller still
        // gets the successful reset receipt, so a queue failure after a good reset is never
        // reported as a failure.
        if (enqueued is BleResult.Success) return result
        diagnostics.logCompletion(
            operation = OPERATION_QUEUE_FACTORY_RESET_DEFAULTS,
            settingId = FACTORY_RESET_DEFAULTS_SETTING_ID,
            product = product,
            payloadSize = 0,
            retryCount = 0,
            startedAtMillis = startedAtMillis,
            result = enqueued,
        )
        return result
    }

    // Like setUserInstallationId and setTime, this runs under the coordinator's direct command
    // access, keyed by the command's operation name.
    override suspend fun unlockFirstUse(): BleResult<CoreDeviceSettingsCommandReceipt> =
        commands.withDirectCommandAccess(CoreDeviceSettingsCommand.FIRST_USE_UNLOCK.operation) {
            coreCommandExecutor.unlockFirstUse()
        }

    // Returns UNAVAILABLE when the state is not READY or has no profile, and UNSUPPORTED for
    // Pulse. Otherwise it sends unpair and returns ACKNOWLEDGED after a 150 ms pause, or the
    // unpair failure unchanged. The profile's session and generations are not checked here.
    internal suspend fun prepareForUnpair(): BleResult<WearableUnpairCommandOutcome> {
        val current = deviceState.value
        val profile = current.profile
        if (current.connectionState != WearableConnectionState.READY || profile == null) {
            return BleResult.Success(WearableUnpairCommandOutcome.UNAVAILABLE)
        }
        if (profile.product == WearableProduct.PULSE) {
            return BleResult.Success(WearableUnpairCommandOutcome.UNSUPPORTED)
        }
        return commands.withDirectCommandAccess(CoreDeviceSettingsCommand.UNPAIR.operation) {
            when (val unpaired = coreCommandExecutor.unpair()) {
                is BleResult.Failure -> return@withDirectCommandAccess unpaired
                is BleResult.Success -> Unit
            }
            // Short settle period after the device acknowledges the unpair.
            delay(DEVICE_UNPAIR_SETTLE_DELAY_MILLIS)
            BleResult.Success(WearableUnpairCommandOutcome.ACKNOWLEDGED)
        }
    }

    override suspend fun setUserInstallationId(
        userInstallationId: String,
    ): BleResult<CoreDeviceSettingsCommandReceipt> =
        commands.withDirectCommandAccess(CoreDeviceSettingsCommand.USER_INSTALLATION_ID.operation) {
            coreCommandExecutor.setUserInstallationId(userInstallationId)
        }

    override suspend fun setTime(
        instant: Instant,
        zoneId: ZoneId,
    ): BleResult<CoreDeviceSettingsCommandReceipt> =
        commands.withDirectCommandAccess(CoreDeviceSettingsCommand.TIME_SETTING.operation) {
            coreCommandExecutor.setTime(instant, zoneId)
        }

    /**
     * Synchronizes the staged settings before the device is reported ready.
     */
    internal suspend fun synchronizeBeforeReady(
        profile: DeviceProfileSnapshot,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<Unit> {
        // Pulse takes no part in the staged settings flow, so it succeeds at once without taking
        // the lock.
        if (profile.product == WearableProduct.PULSE) return BleResult.Success(Unit)
        return consolidated.withExclusiveOperation {
            // The caller's isCurrentGeneration is passed on so resolution can take into account
            // that the connection may have moved on; its failure is returned unchanged.
            val resolved = consolidated.resolveStagedOperation(profile, isCurrentGeneration)
            val operation = when (resolved) {
                is BleResult.Failure -> return@withExclusiveOperation resolved
                is BleResult.Success -> resolved.value
            }
            consolidated.synchronizeStaged(operation)
        }
    }

    // The steps run in a fixed order: resolve the stage, seed defaults, set the installation id,
    // unlock, set the time, wait, then synchronize. With a null plan only the stage is resolved
    // and synchronized. The first failing step ends the run and is returned unchanged.
    internal suspend fun initializeBeforeReady(
        profile: DeviceProfileSnapshot,
        plan: CoreInitialSettingsPlan?,
        onFirstUseUnlockAcknowledged: () -> Unit = {},
        isCurrentGeneration: () -> Boolean,
    ): BleResult<WearableSettingsInitializationOutcome> {
        if (profile.product == WearableProduct.PULSE) {
            return BleResult.Success(WearableSettingsInitializationOutcome.NONE)
        }
        return consolidated.withExclusiveOperation {
            commands.withExclusiveCommandAccess {
                var unlockAccepted = false
                val resolved = consolidated.resolveStagedOperation(profile, isCurrentGeneration)
                val operation = when (resolved) {
                    is BleResult.Failure -> return@withExclusiveCommandAccess resolved
                    is BleResult.Success -> resolved.value
                }
                // Defaults are seeded before the unlock, and plan.seedDefaultsBeforeUnlock decides
                // whether seeding actually happens.
                if (plan != null) {
                    when (
                        val seeded = consolidated.seedDefaultsBeforeUnlock(
                            stage = operation,
                            shouldSeed = plan.seedDefaultsBeforeUnlock,
                        )
                    ) {
                        is BleResult.Failure -> return@withExclusiveCommandAccess seeded
                        is BleResult.Success -> Unit
                    }
                    // With no ownership, neither the installation id nor the unlock is sent, so
                    // unlockAccepted stays false.
                    plan.ownership?.let { ownership ->
                        when (
                            val installed = coreCommandExecutor.setUserInstallationIdStaged(
                                profile = profile,
                                userInstallationId = ownership.userInstallationId,
                                isCurrentGeneration = isCurrentGeneration,
                            )
                        ) {
                            is BleResult.Failure -> return@withExclusiveCommandAccess installed
                            is BleResult.Success -> Unit
                        }
                        // The callback runs straight after the unlock is accepted, before the time
                        // is set. It can therefore fire even when a later step fails and the whole
                        // call returns a failure.
                        if (ownership.shouldUnlock) {
                            when (
                                val unlocked = coreCommandExecutor.unlockFirstUseStaged(
                                    profile = profile,
                                    isCurrentGeneration = isCurrentGeneration,
                                )
                            ) {
                                is BleResult.Failure -> return@withExclusiveCommandAccess unlocked
                                is BleResult.Success -> Unit
                            }
                            unlockAccepted = true
                            onFirstUseUnlockAcknowledged()
                        }
                    }
                    // The time is set even when no ownership was given, as long as a plan exists.
                    when (
                        val timeSet = coreCommandExecutor.setTimeStaged(
                            profile = profile,
                            instant = plan.instant,
                            zoneId = plan.zoneId,
                            isCurrentGeneration = isCurrentGeneration,
                        )
                    ) {
                        is BleResult.Failure -> return@withExclusiveCommandAccess timeSet
                        is BleResult.Success -> Unit
                    }
                    // With the default delay, synchronization starts at least 500 ms after an
                    // accepted unlock. There is no wait when no unlock was sent or the delay is 0.
                    if (unlockAccepted && firstUseUnlockSettingsDelayMillis > 0) {
                        // Wait after the first-use unlock before synchronizing settings.
                        delay(firstUseUnlockSettingsDelayMillis)
                    }
                }
                when (val synchronized = consolidated.synchronizeStaged(operation)) {
                    is BleResult.Failure -> return@withExclusiveCommandAccess synchronized
                    is BleResult.Success -> Unit
                }
                // didPerformFirstUseUnlock is true only if the unlock was accepted and every later
                // step also succeeded.
                BleResult.Success(WearableSettingsInitializationOutcome(didPerformFirstUseUnlock = unlockAccepted))
            }
        }
    }

    // The mapping is one to one except UNKNOWN, which has no settings product and so stops
    // defaults restoration.
    private fun WearableProduct.toDeviceSettingsProduct(): DeviceSettingsProduct? = when (this) {
        WearableProduct.PULSE -> DeviceSettingsProduct.PULSE
        WearableProduct.CORE -> DeviceSettingsProduct.CORE
        WearableProduct.CORE_TWO -> DeviceSettingsProduct.CORE_TWO
        WearableProduct.SPARK -> DeviceSettingsProduct.SPARK
        WearableProduct.UNKNOWN -> null
    }

    // While the field is null the comparison is always false, so no profile is quarantined before
    // a successful reset. Both generations must match; for example, the same connection generation
    // with a different service generation is not quarantined.
    private fun isFactoryResetQuarantined(profile: DeviceProfileSnapshot): Boolean =
        factoryResetQuarantinedGeneration == DeviceSettingsGeneration(
            profile.connectionGeneration,
            profile.serviceGeneration,
        )

    // A profile counts as ready only if the state is READY and its handle session and both
    // generations match this controller and the current state. A profile left over from an earlier
    // connection yields null.
    private fun WearableDeviceState.readyProfileOrNull(): DeviceProfileSnapshot? {
        val profile = profile ?: return null
        return profile.takeIf {
            connectionState == WearableConnectionState.READY &&
                it.handleSessionId == handleSessionId &&
                it.connectionGeneration == connectionGeneration &&
                it.serviceGeneration == serviceGeneration
        }
    }

    private companion object {
        /**
         * Divides System.nanoTime by this value to get the default millisecond clock.
         */
        const val NANOS_PER_MILLISECOND = 1_000_000L
        const val DEFAULT_FIRST_USE_UNLOCK_SETTINGS_DELAY_MILLIS = 500L
        const val DEVICE_UNPAIR_SETTLE_DELAY_MILLIS = 150L
        /**
         * The operation name and setting id are used only for the diagnostics log when queuing the
         * reset defaults fails.
         */
        const val OPERATION_QUEUE_FACTORY_RESET_DEFAULTS =
            "core.settings.factory_reset.defaults_enqueue"
        const val FACTORY_RESET_DEFAULTS_SETTING_ID = "FACTORY_RESET_DEFAULTS"
    }
}
