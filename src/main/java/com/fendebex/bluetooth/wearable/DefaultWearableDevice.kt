/*
 * Manages one wearable's BLE transport connection. It follows every transport snapshot and runs a
 * profile bootstrap for each ready GATT generation, meaning a pair of connection generation and
 * service generation. From the transport state and the setup progress it builds the app-visible
 * state, the ready events and the handoff callbacks for device ready and disconnect. `connect`
 * goes through `connectMutex`. `cancelConnection`, `disconnect`, unpair, bond removal and close go
 * through `lifecycleMutex`. The two paths coordinate through fields guarded by `stateLock`,
 * chiefly the cancellation fence and the suppressed generation. The feature controllers all share
 * `mutableState` and `scope`. Each starts from `init`, and `close` tears them down.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleRetryPolicy
import com.fendebex.bluetooth.wearable.media.DefaultWearableDeviceMediaControl
import com.fendebex.bluetooth.wearable.media.WearableDeviceMediaControl
import com.fendebex.bluetooth.wearable.metronome.DefaultWearableDeviceMetronome
import com.fendebex.bluetooth.wearable.metronome.WearableDeviceMetronome
import com.fendebex.bluetooth.wearable.notifications.DefaultWearableDeviceNotifications
import com.fendebex.bluetooth.wearable.notifications.WearableDeviceNotifications
import com.fendebex.bluetooth.wearable.practice.DefaultWearableDevicePracticeTracking
import com.fendebex.bluetooth.wearable.practice.WearableDevicePracticeTracking
import com.fendebex.bluetooth.wearable.profile.ProcessWearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.ProcessWearableProfileRepository
import com.fendebex.bluetooth.wearable.profile.WearableInitializationHandoff
import com.fendebex.bluetooth.wearable.profile.WearableProfileBootstrapCompletion
import com.fendebex.bluetooth.wearable.profile.WearableProfileBootstrapInput
import com.fendebex.bluetooth.wearable.profile.WearableProfileBootstrapper
import com.fendebex.bluetooth.wearable.profile.WearableProfileRepository
import com.fendebex.bluetooth.wearable.settings.DefaultWearableDeviceSettings
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsDefaultsProvider
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsMutationStore
import com.fendebex.bluetooth.wearable.settings.ProcessDeviceSettingsRepository
import com.fendebex.bluetooth.wearable.settings.WearableDeviceSettings
import com.fendebex.bluetooth.wearable.settings.command.ProcessWearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandStore
import com.fendebex.bluetooth.wearable.settings.core.CoreInitialSettingsPlanProvider
import com.fendebex.bluetooth.wearable.stepcounter.DefaultWearableDeviceStepCounter
import com.fendebex.bluetooth.wearable.stepcounter.WearableDeviceStepCounter
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Internal generation-safe owner for one wearable transport handle.
 *
 * The handle owns setup serialization, cancellation on unpair, ready-generation
 * publication, the connect-time shared-mode opt-in and transport-scoped teardown.
 */
internal class DefaultWearableDevice(
    override val identity: WearableIdentity,
    internal val connection: BleConnection,
    initialDiscovery: DiscoveredWearable? = null,
    profileRepository: WearableProfileRepository = ProcessWearableProfileRepository(),
    private val initializationHandoff: WearableInitializationHandoff = ProcessWearableInitializationHandoff(),
    private val handleSessionId: Long = nextHandleSessionId(),
    settingsRepository: DeviceSettingsRepository = ProcessDeviceSettingsRepository(),
    settingsMutationStore: DeviceSettingsMutationStore = ProcessDeviceSettingsMutationStore(),
    settingsCommandStore: WearableSettingsCommandStore = ProcessWearableSettingsCommandStore(),
    settingsDefaultsProvider: DeviceSettingsDefaultsProvider = DeviceSettingsDefaultsProvider.NONE,
    private val coreInitialSettingsPlanProvider: CoreInitialSettingsPlanProvider =
        CoreInitialSettingsPlanProvider.NONE,
    settingsLogger: BleEventLogger = BleEventLogger.NONE,
) : WearableDevice {
    /**
     * Identifies one service discovery within one physical connection. For example, (3, 1) and (3,
     * 2) are the same link before and after a rediscovery. Ready and failure records are kept only
     * while their pair equals the live transport's pair.
     */
    private data class GattGeneration(
        val connection: Long,
        val services: Long,
    )

    /**
     * The ready event published for one exact generation. It is dropped when the transport moves
     * to another generation or reaches a terminal state.
     */
    private data class ReadyRecord(
        val generation: GattGeneration,
        val event: WearableReadyEvent,
    )

    /**
     * A failure recorded against one exact generation. A repeated connect on that generation
     * returns it without rerunning the bootstrap, until `clearRetryableSetupFailure` or a
     * generation change removes it.
     */
    private data class SetupFailure(
        val generation: GattGeneration,
        val failure: BleFailure,
    )

    /**
     * A queued disconnect notice. `intended` is passed to the handoff to say whether a caller
     * asked for this disconnect.
     */
    private data class DisconnectedGeneration(
        val connectionGeneration: Long,
        val intended: Boolean,
    )

    /**
     * One bootstrap run bound to a single connection generation. `serviceGeneration` is mutable
     * because the setup loop moves it forward after a cache refresh or a rediscovery within the
     * same connection. Every connect caller for that connection generation awaits the same
     * `completion`.
     */
    private class SetupAttempt(
        val connectionGeneration: Long,
        var serviceGeneration: Long,
    ) {
        /**
         * Assigned under `stateLock` before the lazily created job is started, so cancellation
         * paths always find the job once the setup is visible as `activeSetup`.
         */
        var job: Job? = null
        /**
         * Completed either by the `finally` block of `runProfileSetup` or by
         * `cancelActiveSetupAndJoin`. Whichever completes it second has no effect, because a
         * `CompletableDeferred` keeps its first value.
         */
        val completion = CompletableDeferred<BleResult<Unit>>()
        /**
         * Read by `toWearableStateLocked` for the visible setup phase. Reaching `FAILED` also
         * exempts the job from superseding cancellation in `handleTransportSnapshot`.
         */
        var phase = WearableSetupPhase.READING_PROFILE

        /**
         * Builds a fresh pair on every call because `serviceGeneration` can change while the setup
         * runs.
         */
        fun generation(): GattGeneration = GattGeneration(connectionGeneration, serviceGeneration)
    }

    init {
        // The companion counter starts at 1, so default-constructed handles always pass this
        // check.
        require(handleSessionId > 0L) { "A wearable handle session ID must be positive." }
    }

    /**
     * `SupervisorJob` keeps one failed child coroutine from cancelling its siblings. `close`
     * cancels the whole scope, which ends the feature controllers and the transport collector.
     */
    private val scope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Default,
        )
    /**
     * Connect and the lifecycle operations use separate mutexes, so a connect can overlap a
     * disconnect. The `connectionCancellationInProgress` fence, not a mutex, keeps connect from
     * starting setup during teardown.
     */
    private val connectMutex = Mutex()
    private val lifecycleMutex = Mutex()
    /**
     * Guards every mutable field below. It is held only in non-suspending blocks.
     */
    private val stateLock = Any()
    /**
     * Serialises the handoff's device-ready and device-disconnected callbacks. It is always taken
     * before `stateLock`, never while `stateLock` is held.
     */
    private val lifecyclePublicationLock = Any()
    private val discoveryLock = Any()
    private val profileBootstrapper =
        WearableProfileBootstrapper(
            connection = connection,
            repository = profileRepository,
            initializationHandoff = initializationHandoff,
        )

    /**
     * With no replay, a collector that subscribes late misses earlier events. `DROP_OLDEST` with a
     * buffer of 8 means `tryEmit` never fails and only the newest events are kept.
     */
    private val mutableReadyEvents =
        MutableSharedFlow<WearableReadyEvent>(
            replay = 0,
            extraBufferCapacity = READY_EVENT_BUFFER_CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    private var latestDiscovery: DiscoveredWearable? = initialDiscovery
    /**
     * Connection generations whose setup has started and whose disconnect notice has not yet been
     * sent. A generation enters this set only in `ensureProfileSetup`, so only generations that
     * ran setup are ever reported as disconnected.
     */
    private val stagedConnectionGenerations = linkedSetOf<Long>()
    /**
     * Connection generations a caller asked to tear down. An entry is consumed when that
     * generation's disconnect notice is built, or discarded if the transport never left it.
     */
    private val intendedDisconnectGenerations = mutableSetOf<Long>()
    /**
     * Disconnect notices held back while a running setup still owns the generation. The value is
     * the OR of every `intended` flag seen for it. The setup's `finally` block or `close` flushes
     * it.
     */
    private val pendingStagedDisconnects = linkedMapOf<Long, Boolean>()
    /**
     * Built from the transport snapshot at construction, before any setup, ready record or failure
     * exists, so the state comes from the transport alone.
     */
    private val mutableState =
        MutableStateFlow(
            toWearableStateLocked(connection.state.value),
        )
    private val settingsController =
        DefaultWearableDeviceSettings(
            identity = identity,
            handleSessionId = handleSessionId,
            connection = connection,
            deviceState = mutableState,
            repository = settingsRepository,
            mutationStore = settingsMutationStore,
            commandStore = settingsCommandStore,
            defaultsProvider = settingsDefaultsProvider,
            logger = settingsLogger,
        )
    private val metronomeController =
        DefaultWearableDeviceMetronome(
            identity = identity,
            connection = connection,
            deviceState = mutableState,
            logger = settingsLogger,
        )
    private val practiceTrackingController =
        DefaultWearableDevicePracticeTracking(
            identity = identity,
            connection = connection,
            deviceState = mutableState,
        )
    /**
     * The step counter is the only controller that is also given the settings controller.
     */
    private val stepCounterController =
        DefaultWearableDeviceStepCounter(
            identity = identity,
            connection = connection,
            deviceState = mutableState,
            settings = settingsController,
            logger = settingsLogger,
        )
    private val notificationsController =
        DefaultWearableDeviceNotifications(
            identity = identity,
            connection = connection,
            deviceState = mutableState,
            logger = settingsLogger,
            operationOptions = BleOperationOptions(timeoutMillis = 5_000L),
        )
    private val mediaControlController =
        DefaultWearableDeviceMediaControl(
            identity = identity,
            connection = connection,
            deviceState = mutableState,
            logger = settingsLogger,
            operationOptions = BleOperationOptions(timeoutMillis = 5_000L),
        )

    private var activeSetup: SetupAttempt? = null
    private var readyRecord: ReadyRecord? = null
    private var setupFailure: SetupFailure? = null
    /**
     * The connection generation for which new setup must not start and for which a running setup
     * may not publish READY or a failure. It is cleared once a snapshot shows a different
     * connection generation, or when `connect` begins.
     */
    private var suppressedSetupConnectionGeneration: Long? = null
    /**
     * The fence raised for the length of `cancelConnection` and `disconnect`. While it is up, no
     * setup is scheduled and none publishes.
     */
    private var connectionCancellationInProgress = false
    /**
     * Allows at most one GATT cache refresh per connection generation. After generation 4 has
     * refreshed once, a second cache-refresh failure on generation 4 is returned to the caller
     * instead of refreshing again.
     */
    private var cacheRefreshedConnectionGeneration: Long? = null
    /**
     * The connection generation for which the device-ready handoff has fired. A rediscovery on the
     * same connection records a new ready event without another handoff. The field is reset when
     * the transport turns terminal or the connection generation changes.
     */
    private var publishedReadyConnectionGeneration: Long? = null
    /**
     * Set when the settings step reports a first-use unlock. It persists across setup retries and
     * is folded into every later outcome, and is cleared only after a device-ready handoff for the
     * matching ready event succeeds.
     */
    private var pendingFirstUseUnlockAcknowledgement = false
    /**
     * Volatile because `connect` reads it outside `stateLock`.
     */
    @Volatile
    private var closed = false

    override val state: StateFlow<WearableDeviceState> = mutableState.asStateFlow()
    override val settings: WearableDeviceSettings = settingsController
    override val metronome: WearableDeviceMetronome = metronomeController
    override val practiceTracking: WearableDevicePracticeTracking = practiceTrackingController
    override val stepCounter: WearableDeviceStepCounter = stepCounterController
    override val notifications: WearableDeviceNotifications = notificationsController
    override val mediaControl: WearableDeviceMediaControl = mediaControlController
    override val readyEvents: Flow<WearableReadyEvent> = mutableReadyEvents.asSharedFlow()

    /**
     * Controllers start before transport collection begins. Because `StateFlow` conflates,
     * intermediate snapshots can be skipped. `handleTransportSnapshot` therefore works only from
     * the latest value.
     */
    init {
        settingsController.start(scope)
        metronomeController.start(scope)
        practiceTrackingController.start(scope)
        stepCounterController.start(scope)
        notificationsController.start(scope)
        mediaControlController.start(scope)
        scope.launch {
            connection.state.collect(::handleTransportSnapshot)
        }
    }

    /**
     * Keeps the newest advertisement by timestamp. An equal timestamp replaces the stored one, and
     * an older one is ignored.
     */
    internal fun updateDiscovery(discovery: DiscoveredWearable) {
        require(discovery.identity == identity) {
            "Advertisement identity must match its handle."
        }
        synchronized(discoveryLock) {
            val existing = latestDiscovery
            if (existing == null || discovery.timestampMillis >= existing.timestampMillis) {
                latestDiscovery = discovery
            }
        }
    }

    internal fun discoverySnapshot(): DiscoveredWearable? = synchronized(discoveryLock) { latestDiscovery }

    /**
     * The mutex covers only choosing or creating a completion. The wait happens after release, so
     * a long bootstrap does not block other connect callers. Callers that reach the same
     * connection generation share one completion.
     */
    override suspend fun connect(options: BleConnectionOptions): BleResult<Unit> {
        val setupResult =
            connectMutex.withLock {
                if (closed) {
                    return@withLock completedResult(closedFailure(OPERATION_CONNECT))
                }
                // A disconnect or cancel in progress fails the connect at once with the retryable
                // stale-generation failure.
                if (
                    synchronized(stateLock) {
                        connectionCancellationInProgress
                    }
                ) {
                    return@withLock completedResult(
                        cancelledSetupFailure(connection.state.value.connectionGeneration),
                    )
                }
                // Lets a new connect retry a generation whose earlier setup failed, and lifts any
                // suppression left by a cancel.
                clearRetryableSetupFailure()

                val current = connection.state.value
                // The transport is already ready, so only profile setup is needed and the
                // transport connect is skipped.
                if (current.connectionState == BleConnectionState.READY) {
                    return@withLock ensureProfileSetup(current)
                }

                val discovery = discoverySnapshot()
                // Opts into bonding before service discovery only when the latest advertisement is
                // a core-family one that is not in recovery mode. With no advertisement seen, it
                // stays false. A caller's own `true` is always kept.
                val shouldOptIntoSharedMode =
                    discovery?.let { advertisement ->
                        !advertisement.isInRecoveryMode &&
                            FendebexGattProfile.isCoreFamilyAdvertisement(advertisement.serviceUuids)
                    } ?: false
                val adjustedOptions =
                    options.copy(
                        bondBeforeServiceDiscovery =
                            options.bondBeforeServiceDiscovery || shouldOptIntoSharedMode,
                    )
                when (val result = connection.connect(adjustedOptions)) {
                    is BleResult.Failure -> completedResult(result)
                    is BleResult.Success -> {
                        // The state is read again after connect returns, because the transport may
                        // already have moved on. A non-ready result reports the transport's last
                        // failure if it has one.
                        val snapshot = connection.state.value
                        if (snapshot.connectionState != BleConnectionState.READY) {
                            completedResult(
                                snapshot.lastFailure?.let { BleResult.Failure(it) }
                                    ?: notReadyFailure(OPERATION_CONNECT, snapshot),
                            )
                        } else {
                            ensureProfileSetup(snapshot)
                        }
                    }
                }
            }
        // Suspends until the setup for this generation completes, fails or is cancelled.
        return setupResult.await()
    }

    override suspend fun cancelConnection(): BleResult<Unit> =
        withContext(NonCancellable) {
            lifecycleMutex.withLock {
                if (closed) return@withContext closedFailure(OPERATION_CANCEL_CONNECTION)

                val before = connection.state.value
                val readyGenerationCancellation =
                    synchronized(stateLock) {
                        // Computed before the transport is touched. If this generation has already
                        // published ready, only the transport's `cancelConnection` runs, with no
                        // escalation to disconnect.
                        val currentReady = readyRecord?.generation == before.generation() &&
                            before.connectionState == BleConnectionState.READY
                        connectionCancellationInProgress = true
                        if (before.hasActiveGattSession() &&
                            before.connectionGeneration in stagedConnectionGenerations
                        ) {
                            // Only generations that ran setup are flagged, since only those ever
                            // receive a disconnect notice.
                            intendedDisconnectGenerations += before.connectionGeneration
                        }
                        if (!currentReady && before.hasActiveGattSession()) {
                            // Suppress setup for the active generation so a running setup cannot
                            // publish READY or a failure.
                            suppressedSetupConnectionGeneration = before.connectionGeneration
                        }
                        currentReady
                    }
                try {
                    // Setup is cancelled and awaited before the transport call, so it cannot
                    // publish on a link that is being cancelled.
                    cancelActiveSetupAndJoin()
                    var result = connection.cancelConnection()
                    val afterCancelRequest = connection.state.value
                    // The cancel left an unready session alive, for example in a new connection
                    // generation. That generation is suppressed too, and the handle escalates to a
                    // full disconnect.
                    if (!readyGenerationCancellation && afterCancelRequest.hasActiveGattSession()) {
                        synchronized(stateLock) {
                            suppressedSetupConnectionGeneration =
                                afterCancelRequest.connectionGeneration
                        }
                        cancelActiveSetupAndJoin()
                        result = connection.disconnect()
                    }
                    result
                } finally {
                    // The fence comes down before the final snapshot is processed. Otherwise
                    // `handleTransportSnapshot` would treat the snapshot as fenced and skip
                    // scheduling a legitimate setup.
                    synchronized(stateLock) {
                        connectionCancellationInProgress = false
                    }
                    val finalSnapshot = connection.state.value
                    handleTransportSnapshot(finalSnapshot)
                    // Disconnect normally produces a terminal snapshot. A reused snapshot means
                    // the cancel did not reach a physical terminal transition, so its caller-
                    // owned intent must not leak into an unrelated later disconnect.
                    synchronized(stateLock) {
                        if (
                            finalSnapshot.connectionGeneration == before.connectionGeneration &&
                            finalSnapshot.hasActiveGattSession()
                        ) {
                            intendedDisconnectGenerations.remove(before.connectionGeneration)
                        }
                    }
                }
            }
        }

    override suspend fun disconnect(): BleResult<Unit> =
        withContext(NonCancellable) {
            lifecycleMutex.withLock {
                if (closed) return@withContext closedFailure(OPERATION_DISCONNECT)
                val before = connection.state.value
                synchronized(stateLock) {
                    // Fence new setup first.
                    connectionCancellationInProgress = true
                    if (
                        before.hasActiveGattSession() &&
                        before.connectionGeneration in stagedConnectionGenerations
                    ) {
                        intendedDisconnectGenerations += before.connectionGeneration
                    }
                    if (before.hasActiveGattSession()) {
                        suppressedSetupConnectionGeneration = before.connectionGeneration
                    }
                }
                try {
                    cancelActiveSetupAndJoin()
                    val disconnectResult =
                        try {
                            connection.disconnect()
                        } catch (throwable: Throwable) {
                            // On the throwing path the handle still cancels any setup before the
                            // exception propagates, and the `finally` block still clears the
                            // fence.
                            cancelActiveSetupAndJoin()
                            throw throwable
                        }
                    // Cancel any setup started while the disconnect was in progress.
                    cancelActiveSetupAndJoin()
                    disconnectResult
                } finally {
                    synchronized(stateLock) {
                        connectionCancellationInProgress = false
                    }
                    val finalSnapshot = connection.state.value
                    handleTransportSnapshot(finalSnapshot)
                    // Disconnect normally produces a terminal snapshot. A reused snapshot means
                    // the cancel did not reach a physical terminal transition, so its caller-
                    // owned intent must not leak into an unrelated later disconnect.
                    synchronized(stateLock) {
                        if (
                            finalSnapshot.connectionGeneration == before.connectionGeneration &&
                            finalSnapshot.hasActiveGattSession()
                        ) {
                            intendedDisconnectGenerations.remove(before.connectionGeneration)
                        }
                    }
                }
            }
        }

    /**
     * Runs under `lifecycleMutex` with setup cancelled first, so the settings unpair command does
     * not interleave with a running bootstrap.
     */
    override suspend fun prepareForUnpair(): BleResult<WearableUnpairCommandOutcome> =
        withContext(NonCancellable) {
            lifecycleMutex.withLock {
                if (closed) return@withContext closedFailure(OPERATION_PREPARE_FOR_UNPAIR)
                cancelActiveSetupAndJoin()
                settingsController.prepareForUnpair()
            }
        }

    /**
     * Setup is cancelled before the bond is removed, so a bootstrap does not keep using the link
     * during the bond change.
     */
    override suspend fun removeBond(): BleResult<Unit> =
        withContext(NonCancellable) {
            lifecycleMutex.withLock {
                if (closed) return@withContext closedFailure(OPERATION_REMOVE_BOND)
                cancelActiveSetupAndJoin()
                connection.removeBond()
            }
        }

    /**
     * Idempotent, so a second call returns success. The steps run in order: mark the handle
     * closed, collect disconnect notices, close settings, cancel setup, close the transport,
     * publish `CLOSED`, cancel the scope, and finally notify the handoff outside every lock.
     */
    internal suspend fun close(): BleResult<Unit> =
        withContext(NonCancellable) {
            lifecycleMutex.withLock {
                if (closed) return@withContext BleResult.Success(Unit)
                val stagedDisconnects =
                    synchronized(stateLock) {
                        closed = true
                        publishedReadyConnectionGeneration = null
                        val current = connection.state.value
                        // Deferred notices keep their stored flag. Other staged generations count
                        // as intended if a caller asked for the teardown or if the session was
                        // still live when close began. For example, staged generation 5 with the
                        // transport READY on 5 is reported as intended.
                        val disconnects = pendingStagedDisconnects.map { (generation, intended) ->
                            DisconnectedGeneration(generation, intended)
                        } + stagedConnectionGenerations
                            .filter { it !in pendingStagedDisconnects }
                            .map { generation ->
                                DisconnectedGeneration(
                                    connectionGeneration = generation,
                                    intended = generation in intendedDisconnectGenerations ||
                                        (
                                            current.connectionGeneration == generation &&
                                                current.hasActiveGattSession()
                                            ),
                                )
                            }
                        stagedConnectionGenerations.clear()
                        intendedDisconnectGenerations.clear()
                        // Clearing the pending map before setup is cancelled means the cancelled
                        // setup's `finally` finds nothing to flush, so each generation is notified
                        // exactly once, from this method.
                        pendingStagedDisconnects.clear()
                        disconnects
                    }
                settingsController.close()
                cancelActiveSetupAndJoin()
                var closeResult: BleResult<Unit>? = null
                // If `connection.close` throws, the `finally` block still publishes `CLOSED` and
                // cancels the scope, and the exception then propagates.
                try {
                    closeResult = connection.close()
                } finally {
                    synchronized(stateLock) {
                        activeSetup = null
                        readyRecord = null
                        setupFailure = null
                        mutableState.value =
                            WearableDeviceState(
                                connectionState = WearableConnectionState.CLOSED,
                                bondState = connection.state.value.bondState,
                                lastFailure = (closeResult as? BleResult.Failure)?.failure
                                    ?: connection.state.value.lastFailure,
                                connectionGeneration = connection.state.value.connectionGeneration,
                                serviceGeneration = connection.state.value.serviceGeneration,
                                setupPhase = WearableSetupPhase.IDLE,
                            )
                    }
                    // Stops the transport collector and the controllers. Any snapshot still in
                    // flight is ignored anyway, because `closed` is now set.
                    scope.cancel()
                }
                stagedDisconnects.forEach { generation ->
                    notifyDeviceDisconnected(
                        generation.connectionGeneration,
                        generation.intended,
                    )
                }
                // Reached only when `connection.close` returned normally, so the result is set.
                checkNotNull(closeResult)
            }
        }

    /**
     * Reconciles the handle with one transport snapshot. It is called by the collector, after
     * cancel and disconnect, and from a retiring setup. Bookkeeping happens under `stateLock`,
     * while cancelling, notifying and scheduling happen after release. A snapshot that is no
     * longer the current transport value is dropped, because the current value is also handled.
     */
    internal fun handleTransportSnapshot(snapshot: BleConnectionSnapshot) {
        val disconnectNotifications = mutableListOf<DisconnectedGeneration>()
        var supersededSetupJob: Job? = null
        val readyStateNeedsSetup = synchronized(stateLock) {
            if (closed || snapshot != connection.state.value) return
            val snapshotGeneration = snapshot.generation()
            if (
                publishedReadyConnectionGeneration != null &&
                (
                    snapshot.connectionState.isTerminal() ||
                        snapshot.connectionGeneration != publishedReadyConnectionGeneration
                    )
            ) {
                publishedReadyConnectionGeneration = null
            }
            val activeAtSnapshot = activeSetup
            // Staged generations that this snapshot ended; a running setup defers their notification.
            val terminalGenerations = stagedConnectionGenerations.filterTo(mutableSetOf()) { generation ->
                snapshot.connectionState.isTerminal() ||
                    snapshot.connectionGeneration != generation
            }
            terminalGenerations.forEach { generation ->
                val intended = intendedDisconnectGenerations.remove(generation)
                // A setup still running on an ended generation may yet publish or clean up. Its
                // notice is therefore deferred to `pendingStagedDisconnects` so the handoff hears
                // about the disconnect only after the setup stops.
                val setupOwnsGeneration = activeAtSnapshot != null &&
                    activeAtSnapshot.connectionGeneration == generation &&
                    activeAtSnapshot.job?.isCompleted != true
                if (setupOwnsGeneration) {
                    pendingStagedDisconnects[generation] =
                        pendingStagedDisconnects[generation] == true || intended
                } else {
                    disconnectNotifications += DisconnectedGeneration(
                        connectionGeneration = generation,
                        intended = intended,
                    )
                }
            }
            stagedConnectionGenerations -= terminalGenerations
            // A ready record survives only for the exact same generation pair and a non-terminal
            // state. A service rediscovery on the same connection clears it.
            if (readyRecord?.generation != snapshotGeneration || snapshot.connectionState.isTerminal()) {
                readyRecord = null
            }
            if (setupFailure?.generation != snapshotGeneration) setupFailure = null
            if (
                suppressedSetupConnectionGeneration != null &&
                suppressedSetupConnectionGeneration != snapshot.connectionGeneration
            ) {
                suppressedSetupConnectionGeneration = null
            }

            // The active setup is cancelled if the link moved to another connection or entered a
            // disconnecting, reconnecting or closed state. A setup already in `FAILED` is left
            // alone so it can finish its failure cleanup.
            supersededSetupJob =
                if (
                    activeAtSnapshot != null &&
                    activeAtSnapshot.phase != WearableSetupPhase.FAILED &&
                    (
                        activeAtSnapshot.connectionGeneration != snapshot.connectionGeneration ||
                            shouldCancelProfileSetup(snapshot.connectionState)
                        )
                ) {
                    activeAtSnapshot.job
                } else {
                    null
                }
            val freshPublishedReady = readyRecord?.generation == snapshotGeneration
            val freshFailedSetup = setupFailure?.generation == snapshotGeneration
            // Ownership compares only the connection generation. A service rediscovery under a
            // running setup therefore starts no second setup, because the running loop waits for
            // the new service generation itself.
            val setupOwnsGeneration =
                activeAtSnapshot?.connectionGeneration == snapshot.connectionGeneration
            val suppressedGeneration =
                connectionCancellationInProgress ||
                    suppressedSetupConnectionGeneration == snapshot.connectionGeneration
            // Setup is scheduled only for a READY snapshot whose exact generation has no ready
            // record and no recorded failure, whose connection has no running setup, and which is
            // not fenced or suppressed.
            val shouldSchedule =
                snapshot.connectionState == BleConnectionState.READY &&
                    !freshPublishedReady &&
                    !freshFailedSetup &&
                    !setupOwnsGeneration &&
                    !suppressedGeneration
            mutableState.value = toWearableStateLocked(snapshot)
            shouldSchedule
        }
        supersededSetupJob?.cancel(
            CancellationException("Wearable GATT generation changed."),
        )
        disconnectNotifications.forEach { generation ->
            notifyDeviceDisconnected(generation.connectionGeneration, generation.intended)
        }
        if (readyStateNeedsSetup) {
            ensureProfileSetup(snapshot)
        }
    }

    /**
     * Returns a deferred for the result of setup on the snapshot's generation. The deferred is
     * either already completed, the completion of a setup running on that connection, or the
     * completion of a newly created setup. All checks and the registration of `activeSetup` happen
     * atomically under `stateLock`.
     */
    private fun ensureProfileSetup(snapshot: BleConnectionSnapshot): CompletableDeferred<BleResult<Unit>> {
        var setupToLaunch: SetupAttempt? = null
        val completion =
            synchronized(stateLock) {
                if (closed) return@synchronized completedResult(closedFailure(OPERATION_PROFILE_SETUP))
                val current = connection.state.value
                // The caller's snapshot must still be the live ready generation. A stale snapshot
                // fails with the retryable not-connected failure instead of starting work on an
                // old link.
                if (
                    current.connectionState != BleConnectionState.READY ||
                    current.generation() != snapshot.generation()
                ) {
                    return@synchronized completedResult(notReadyFailure(OPERATION_PROFILE_SETUP, current))
                }

                val currentGeneration = snapshot.generation()
                if (snapshot.connectionState != BleConnectionState.READY) {
                    return@synchronized completedResult(
                        notReadyFailure(OPERATION_PROFILE_SETUP, snapshot),
                    )
                }
                if (connectionCancellationInProgress) {
                    return@synchronized completedResult(
                        cancelledSetupFailure(snapshot.connectionGeneration),
                    )
                }
                if (suppressedSetupConnectionGeneration == snapshot.connectionGeneration) {
                    return@synchronized completedResult(
                        cancelledSetupFailure(snapshot.connectionGeneration),
                    )
                }
                readyRecord?.takeIf { it.generation == currentGeneration }?.let {
                    return@synchronized completedResult(BleResult.Success(Unit))
                }
                setupFailure?.takeIf { it.generation == currentGeneration }?.let {
                    return@synchronized completedResult(BleResult.Failure(it.failure))
                }
                // An existing setup on the same connection generation is reused even if its
                // service generation differs, because its loop follows rediscoveries.
                activeSetup?.takeIf { it.connectionGeneration == snapshot.connectionGeneration }?.let {
                    return@synchronized it.completion
                }

                // A setup still running for an older physical connection is superseded.
                activeSetup?.job?.cancel(
                    CancellationException("A newer physical connection owns profile setup."),
                )

                // The coroutine is created lazily, so `setup.job` and `activeSetup` are in place
                // before any line of `runProfileSetup` runs. It is started only after `stateLock`
                // is released.
                val setup =
                    SetupAttempt(
                        connectionGeneration = snapshot.connectionGeneration,
                        serviceGeneration = snapshot.serviceGeneration,
                    )
                val setupJob = scope.launch(start = CoroutineStart.LAZY) {
                    runProfileSetup(setup, snapshot)
                }
                setup.job = setupJob
                activeSetup = setup
                // From this point the generation is eligible for a disconnect notice.
                stagedConnectionGenerations += snapshot.connectionGeneration
                setupFailure = null
                mutableState.value = toWearableStateLocked(snapshot)
                setupToLaunch = setup
                setup.completion
            }
        setupToLaunch?.job?.start()
        return completion
    }

    /**
     * Runs the setup loop and turns cancellation or any other throwable into a failure result, so
     * the coroutine ends normally. It then publishes a real failure, retires the setup, flushes a
     * deferred disconnect notice, completes the shared completion, and finally rehandles a ready
     * snapshot the setup was blocking.
     */
    private suspend fun runProfileSetup(
        setup: SetupAttempt,
        initialSnapshot: BleConnectionSnapshot,
    ) {
        val result: BleResult<Unit> =
            try {
                runProfileSetupLoop(setup, initialSnapshot)
            } catch (cancellation: CancellationException) {
                // Cancellation becomes the stale-generation failure.
                // `publishSetupFailureIfCurrent` ignores stale failures, so a cancelled setup
                // never records `FAILED` or disconnects the link.
                cancelledSetupFailure(setup.connectionGeneration)
            } catch (throwable: Throwable) {
                BleResult.Failure(
                    BleFailure(
                        code = BleFailureCode.UNKNOWN,
                        diagnosticMessage = "Wearable profile setup failed unexpectedly.",
                        operation = OPERATION_PROFILE_SETUP,
                        identityAddress = identity.address,
                        details = mapOf(
                            "exception" to throwable.javaClass.name,
                        ),
                    ),
                )
            }

        var disconnectNotification: DisconnectedGeneration? = null
        var retiredSnapshot: BleConnectionSnapshot? = null
        try {
            // A genuine failure that was recorded for the still-live generation closes the
            // session, using a 10-second timeout without retry. The disconnect runs in
            // `NonCancellable` so cancellation cannot interrupt it, and the resulting snapshot is
            // processed right away.
            if (
                result is BleResult.Failure &&
                publishSetupFailureIfCurrent(setup, result.failure) &&
                connection.state.value.generation() == setup.generation() &&
                connection.state.value.hasActiveGattSession()
            ) {
                withContext(NonCancellable) {
                    connection.disconnect(PROFILE_CLEANUP_OPTIONS)
                }
                handleTransportSnapshot(connection.state.value)
            }
        } finally {
            synchronized(stateLock) {
                // Mark setup terminal before notifying transport so its snapshot sees no owner.
                if (activeSetup === setup) {
                    activeSetup = null
                    // A newer READY generation is routed through the normal snapshot handling.
                    retiredSnapshot =
                        connection.state.value.takeIf { snapshot ->
                            snapshot.connectionState == BleConnectionState.READY &&
                                snapshot.generation() != setup.generation()
                        }
                }
                if (!closed) {
                    mutableState.value = toWearableStateLocked(connection.state.value)
                }
            }
            synchronized(stateLock) {
                disconnectNotification =
                    pendingStagedDisconnects.remove(setup.connectionGeneration)?.let { intended ->
                        DisconnectedGeneration(
                            connectionGeneration = setup.connectionGeneration,
                            intended = intended,
                        )
                    }
            }
            disconnectNotification?.let { notification ->
                notifyDeviceDisconnected(notification.connectionGeneration, notification.intended)
            }
            // The shared completion is set only after the disconnect notice has gone out, so
            // connect callers never resume before the handoff hears about it.
            setup.completion.complete(result)
            retiredSnapshot?.let(::handleTransportSnapshot)
        }
    }

    /**
     * Repeats the bootstrap until a result is final. `setup.serviceGeneration` follows the
     * snapshot in use, so `setup.generation()` and the published records match the discovery that
     * was actually bootstrapped. Some failures lead to a wait for a usable ready snapshot on the
     * same connection followed by another attempt: a stale generation, a profile item missing once
     * per connection, or a revoked publication.
     */
    private suspend fun runProfileSetupLoop(
        setup: SetupAttempt,
        initialSnapshot: BleConnectionSnapshot,
    ): BleResult<Unit> {
        var currentSnapshot = initialSnapshot
        while (true) {
            setup.serviceGeneration = currentSnapshot.serviceGeneration
            val setupInput =
                WearableProfileBootstrapInput(
                    identity = identity,
                    handleSessionId = handleSessionId,
                    transportSnapshot = currentSnapshot,
                    discovery = discoverySnapshot(),
                    onPhase = { phase -> publishSetupPhase(setup, phase) },
                    isCurrentGeneration = { currentSnapshot.isCurrentReadyGeneration() },
                    synchronizeDeviceSettings = { profile ->
                        when (
                            val planResult = coreInitialSettingsPlanProvider.create(
                                identity = identity,
                                profile = profile,
                            )
                        ) {
                            is BleResult.Failure -> planResult
                            is BleResult.Success -> {
                                when (
                                    val groupResult = settingsController.initializeBeforeReady(
                                        profile = profile,
                                        plan = planResult.value,
                                        onFirstUseUnlockAcknowledged = {
                                            synchronized(stateLock) {
                                                if (!closed && activeSetup === setup) {
                                                    pendingFirstUseUnlockAcknowledgement = true
                                                }
                                            }
                                        },
                                        isCurrentGeneration = {
                                            currentSnapshot.isCurrentReadyGeneration()
                                        },
                                    )
                                ) {
                                    is BleResult.Failure -> groupResult
                                    is BleResult.Success -> {
                                        val outcome = groupResult.value
                                        // Combines this run's report with an acknowledgement kept
                                        // from earlier attempts, so first-use unlock still reaches
                                        // the ready event after a retry.
                                        val firstUse = outcome.didPerformFirstUseUnlock ||
                                            synchronized(stateLock) {
                                                pendingFirstUseUnlockAcknowledgement
                                            }
                                        BleResult.Success(
                                            outcome.copy(
                                                didPerformFirstUseUnlock = firstUse,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    },
                )

            val setupResult = profileBootstrapper.bootstrap(setupInput)
            currentSnapshot =
                when (setupResult) {
                    is BleResult.Failure -> {
                        val failure = setupResult.failure
                        if (
                            !currentSnapshot.isCurrentReadyGeneration() &&
                            isActiveSetup(setup)
                        ) {
                            // The bootstrap ran against a generation that is no longer ready;
                            // wait for the transport to settle before deciding.
                            val currentResult = awaitReadyGeneration(
                                connectionGeneration = setup.connectionGeneration,
                                minimumServiceGeneration = currentSnapshot.serviceGeneration,
                                requireNewerServiceGeneration = false,
                            )
                            when (currentResult) {
                                is BleResult.Failure -> return currentResult
                                is BleResult.Success -> currentResult.value
                            }
                        } else if (
                            failure.requiresGattCacheRefresh() &&
                            markGattCacheRefreshUsed(setup.connectionGeneration)
                        ) {
                            publishSetupPhase(setup, WearableSetupPhase.REFRESHING_GATT_CACHE)
                            when (
                                val refreshResult = connection.refreshGattCache(
                                    options = CACHE_REFRESH_OPTIONS,
                                )
                            ) {
                                is BleResult.Failure -> return refreshResult
                                is BleResult.Success -> {
                                    val awaitedSnapshot =
                                        awaitReadyGeneration(
                                            connectionGeneration = setup.connectionGeneration,
                                            minimumServiceGeneration =
                                                currentSnapshot.serviceGeneration,
                                            requireNewerServiceGeneration = true,
                                        )
                                    when (awaitedSnapshot) {
                                        is BleResult.Failure -> return awaitedSnapshot
                                        is BleResult.Success -> awaitedSnapshot.value
                                    }
                                }
                            }
                        } else if (
                            failure.isStaleProfileGeneration() &&
                            isActiveSetup(setup)
                        ) {
                            // Another party revoked this generation; wait for the next ready snapshot.
                            val awaitedSnapshot =
                                awaitReadyGeneration(
                                    connectionGeneration = setup.connectionGeneration,
                                    minimumServiceGeneration = currentSnapshot.serviceGeneration,
                                    requireNewerServiceGeneration = false,
                                )
                            when (awaitedSnapshot) {
                                is BleResult.Failure -> return awaitedSnapshot
                                is BleResult.Success -> awaitedSnapshot.value
                            }
                        } else {
                            // Every other failure is final and goes to `runProfileSetup`, which
                            // may record it and disconnect.
                            return setupResult
                        }
                    }
                    is BleResult.Success -> {
                        val outcome =
                            publishReady(
                                setup = setup,
                                snapshot = currentSnapshot,
                                completion = setupResult.value,
                            )
                        // `publishReady` refused because of a stale-generation failure while this
                        // setup is still active, so the loop waits for the connection to be ready
                        // again and bootstraps once more.
                        if (
                            outcome is BleResult.Failure &&
                            outcome.failure.isStaleProfileGeneration() &&
                            isActiveSetup(setup)
                        ) {
                            val awaitedSnapshot =
                                awaitReadyGeneration(
                                    connectionGeneration = setup.connectionGeneration,
                                    minimumServiceGeneration =
                                        currentSnapshot.serviceGeneration,
                                    requireNewerServiceGeneration = false,
                                )
                            when (awaitedSnapshot) {
                                is BleResult.Failure -> return awaitedSnapshot
                                is BleResult.Success -> awaitedSnapshot.value
                            }
                        } else {
                            return outcome
                        }
                    }
                }
        }
    }

    /**
     * Waits up to 20 seconds for a snapshot whose service generation has advanced (strictly or
     * not, by the flag) and which is READY, terminal or on another connection. `StateFlow.first`
     * also tests the current value. With a minimum of 2 and strict mode, READY on (5, 2) keeps
     * waiting, READY on (5, 3) succeeds, and a snapshot on connection 6 with service 3 ends the
     * setup.
     */
    private suspend fun awaitReadyGeneration(
        connectionGeneration: Long,
        minimumServiceGeneration: Long,
        requireNewerServiceGeneration: Boolean,
    ): BleResult<BleConnectionSnapshot> {
        val snapshot =
            withTimeoutOrNull(PROFILE_REDISCOVERY_TIMEOUT_MILLIS) {
                connection.state.first { snapshot ->
                    val serviceGenerationAdvanced =
                        if (requireNewerServiceGeneration) {
                            snapshot.serviceGeneration > minimumServiceGeneration
                        } else {
                            snapshot.serviceGeneration >= minimumServiceGeneration
                        }
                    serviceGenerationAdvanced &&
                        (
                            snapshot.connectionGeneration != connectionGeneration ||
                                snapshot.connectionState.isTerminal() ||
                                snapshot.connectionState == BleConnectionState.READY
                            )
                }
            }
                ?: return BleResult.Failure(
                    BleFailure(
                        code = BleFailureCode.OPERATION_TIMEOUT,
                        diagnosticMessage = "Wearable service rediscovery did not become ready in time.",
                        operation = OPERATION_AWAIT_SERVICES,
                        identityAddress = identity.address,
                        isRetryable = true,
                    ),
                )
        // A settled snapshot that is not READY on the same connection yields the stale-generation
        // failure. That failure is never recorded and never causes a cleanup disconnect.
        return if (
            snapshot.connectionGeneration != connectionGeneration ||
            snapshot.connectionState != BleConnectionState.READY
        ) {
            cancelledSetupFailure(connectionGeneration)
        } else {
            BleResult.Success(snapshot)
        }
    }

    /**
     * Phase updates from a superseded or closed setup are ignored, so an old run never overwrites
     * the visible phase.
     */
    private fun publishSetupPhase(
        setup: SetupAttempt,
        phase: WearableSetupPhase,
    ) {
        synchronized(stateLock) {
            if (closed || activeSetup !== setup) return
            setup.phase = phase
            mutableState.value = toWearableStateLocked(connection.state.value)
        }
    }

    /**
     * Records the ready event for the snapshot's generation only if the setup is still active,
     * unfenced, unsuppressed and the transport is still READY on that exact pair. Otherwise it
     * returns the stale-generation failure. A second call for an already recorded pair returns
     * success without a new event. The handoff fires only for the first ready on each connection
     * generation.
     */
    private fun publishReady(
        setup: SetupAttempt,
        snapshot: BleConnectionSnapshot,
        completion: WearableProfileBootstrapCompletion,
    ): BleResult<Unit> {
        var needsDeviceReadyPublication = false
        val event = synchronized(stateLock) {
            val current = connection.state.value
            if (closed || connectionCancellationInProgress || activeSetup !== setup) {
                return cancelledSetupFailure(setup.connectionGeneration)
            }
            if (
                suppressedSetupConnectionGeneration == snapshot.connectionGeneration ||
                current.connectionState != BleConnectionState.READY ||
                current.generation() != snapshot.generation()
            ) {
                return cancelledSetupFailure(setup.connectionGeneration)
            }
            readyRecord?.takeIf { it.generation == snapshot.generation() }?.let {
                return BleResult.Success(Unit)
            }
            WearableReadyEvent(
                identity = identity,
                connectionGeneration = snapshot.connectionGeneration,
                serviceGeneration = snapshot.serviceGeneration,
                profile = completion.profile,
                initialSyncRequest = completion.initialSyncRequest,
                handleSessionId = handleSessionId,
            ).also { event ->
                setup.phase = WearableSetupPhase.READY
                setupFailure = null
                readyRecord = ReadyRecord(snapshot.generation(), event)
                if (publishedReadyConnectionGeneration != snapshot.connectionGeneration) {
                    publishedReadyConnectionGeneration = snapshot.connectionGeneration
                    needsDeviceReadyPublication = true
                }
                mutableState.value = toWearableStateLocked(current)
            }
        }
        // This runs outside `stateLock` to keep the lock order. The first-use flag is cleared only
        // if the handoff succeeded and this event is still the recorded one.
        if (needsDeviceReadyPublication && publishDeviceReadyIfCurrent(event)) {
            synchronized(stateLock) {
                if (readyRecord?.event === event) {
                    pendingFirstUseUnlockAcknowledgement = false
                }
            }
        }
        return BleResult.Success(Unit)
    }

    /**
     * Checks again under the publication lock that the event is still the current ready one, so a
     * disconnect notice and a stale ready cannot reorder. It returns whether the handoff
     * succeeded, and handoff exceptions are captured rather than thrown.
     */
    private fun publishDeviceReadyIfCurrent(event: WearableReadyEvent): Boolean {
        return synchronized(lifecyclePublicationLock) {
            val readyStillCurrent = synchronized(stateLock) {
                !closed &&
                    publishedReadyConnectionGeneration == event.connectionGeneration &&
                    readyRecord?.event === event
            }
            if (!readyStillCurrent) return@synchronized false
            val handoffResult = runCatching { initializationHandoff.onDeviceReady(event) }
            mutableReadyEvents.tryEmit(event)
            // The ready event is emitted even when the handoff fails.
            handoffResult.isSuccess
        }
    }

    private fun notifyDeviceDisconnected(
        connectionGeneration: Long,
        intended: Boolean,
    ) {
        // Handoff exceptions are swallowed so that teardown and snapshot handling always finish.
        synchronized(lifecyclePublicationLock) {
            runCatching {
                initializationHandoff.onDeviceDisconnected(
                    identity = identity,
                    handleSessionId = handleSessionId,
                    connectionGeneration = connectionGeneration,
                    intended = intended,
                )
            }
        }
    }

    /**
     * Records a failure only if the setup is still active and unfenced, and the transport is still
     * on the setup's exact generation. Stale-generation failures are never recorded. It returns
     * whether the failure was recorded, which decides whether `runProfileSetup` disconnects.
     */
    private fun publishSetupFailureIfCurrent(
        setup: SetupAttempt,
        failure: BleFailure,
    ): Boolean {
        if (failure.isStaleProfileGeneration()) return false
        return synchronized(stateLock) {
            if (
                closed ||
                connectionCancellationInProgress ||
                activeSetup !== setup ||
                suppressedSetupConnectionGeneration == setup.connectionGeneration
            ) {
                return@synchronized false
            }
            if (connection.state.value.generation() != setup.generation()) return@synchronized false
            setup.phase = WearableSetupPhase.FAILED
            readyRecord = null
            setupFailure = SetupFailure(setup.generation(), failure)
            mutableState.value = toWearableStateLocked(connection.state.value)
            true
        }
    }

    /**
     * Cancels the current setup and waits for its coroutine to finish, then completes its deferred
     * with the stale-generation failure in case cancellation came before the job could complete
     * it. It returns whether a setup existed, which every caller here ignores.
     */
    private suspend fun cancelActiveSetupAndJoin(): Boolean {
        val setup = synchronized(stateLock) { activeSetup } ?: return false
        setup.job?.cancel(CancellationException("Wearable profile setup was cancelled."))
        setup.job?.join()
        synchronized(stateLock) {
            if (activeSetup === setup) activeSetup = null
        }
        setup.completion.complete(cancelledSetupFailure(setup.connectionGeneration))
        return true
    }

    /**
     * Suppression is always lifted. A recorded failure is dropped only when no setup is running,
     * so an in-flight attempt keeps its visible state.
     */
    private fun clearRetryableSetupFailure() {
        synchronized(stateLock) {
            suppressedSetupConnectionGeneration = null
            if (activeSetup != null || setupFailure == null) return
            setupFailure = null
            mutableState.value = toWearableStateLocked(connection.state.value)
        }
    }

    private fun isActiveSetup(setup: SetupAttempt): Boolean =
        synchronized(stateLock) {
            !closed && activeSetup === setup
        }

    /**
     * For example, the first call for generation 4 returns true and stores 4, and a later call for
     * 4 returns false. A call for generation 5 returns true again.
     */
    private fun markGattCacheRefreshUsed(connectionGeneration: Long): Boolean =
        synchronized(stateLock) {
            if (cacheRefreshedConnectionGeneration == connectionGeneration) {
                false
            } else {
                cacheRefreshedConnectionGeneration = connectionGeneration
                true
            }
        }

    /**
     * Must run under `stateLock`, except during construction. The connection state takes the first
     * match among these, in order: a ready record for this exact pair gives READY; bonding gives
     * BONDING; transport READY, or service discovery while this connection's setup runs, gives
     * SETTING_UP; anything else maps directly. For example, transport READY with setup reading the
     * profile yields SETTING_UP with the phase READING_PROFILE.
     */
    private fun toWearableStateLocked(snapshot: BleConnectionSnapshot): WearableDeviceState {
        val generation = snapshot.generation()
        val currentReadyRecord =
            readyRecord?.takeIf {
                it.generation == generation && snapshot.connectionState == BleConnectionState.READY
            }
        val currentSetup =
            activeSetup?.takeIf {
                it.connectionGeneration == snapshot.connectionGeneration
            }
        val currentFailure =
            setupFailure?.takeIf { failure ->
                failure.generation == generation
            }
        val setupVisibleState =
            when {
                currentReadyRecord != null -> WearableConnectionState.READY
                snapshot.bondState == BleBondState.BONDING -> WearableConnectionState.BONDING
                snapshot.connectionState == BleConnectionState.READY ||
                    (
                        currentSetup != null &&
                            snapshot.connectionState == BleConnectionState.DISCOVERING_SERVICES
                        ) -> WearableConnectionState.SETTING_UP
                else -> snapshot.connectionState.toWearableConnectionState()
            }
        return WearableDeviceState(
            connectionState = setupVisibleState,
            bondState = snapshot.bondState,
            negotiatedMtu = snapshot.negotiatedMtu,
            setupPhase =
                when {
                    currentReadyRecord != null -> WearableSetupPhase.READY
                    currentFailure != null -> WearableSetupPhase.FAILED
                    currentSetup != null -> currentSetup.phase
                    else -> WearableSetupPhase.IDLE
                },
            profile = currentReadyRecord?.event?.profile,
            initialSyncRequest = currentReadyRecord?.event?.initialSyncRequest,
            lastFailure =
                if (currentReadyRecord != null) null
                else currentFailure?.failure ?: snapshot.lastFailure,
            connectionGeneration = snapshot.connectionGeneration,
            serviceGeneration = snapshot.serviceGeneration,
        )
    }

    private fun BleConnectionState.toWearableConnectionState(): WearableConnectionState =
        when (this) {
            BleConnectionState.DISCONNECTED -> WearableConnectionState.DISCONNECTED
            BleConnectionState.CONNECTING -> WearableConnectionState.CONNECTING
            BleConnectionState.RECONNECTING -> WearableConnectionState.RECONNECTING
            BleConnectionState.DISCOVERING_SERVICES ->
                WearableConnectionState.DISCOVERING_SERVICES
            BleConnectionState.READY ->
                // The transport publishes READY before profile bootstrap finishes. App-visible
                // readiness is withheld until the immutable snapshot has been validated.
                WearableConnectionState.SETTING_UP
            BleConnectionState.DISCONNECTING -> WearableConnectionState.DISCONNECTING
            BleConnectionState.CLOSED -> WearableConnectionState.CLOSED
        }

    private fun BleConnectionSnapshot.generation(): GattGeneration =
        GattGeneration(connectionGeneration, serviceGeneration)

    /**
     * True only while the live transport is READY on exactly this snapshot's connection and
     * service generations.
     */
    private fun BleConnectionSnapshot.isCurrentReadyGeneration(): Boolean {
        val current = connection.state.value
        return current.connectionState == BleConnectionState.READY &&
            current.connectionGeneration == connectionGeneration &&
            current.serviceGeneration == serviceGeneration
    }

    /**
     * Both conditions must hold: a missing service or characteristic, taken from the code or the
     * cause, and a sign that a required field was involved. For example,
     * `PROFILE_INITIALIZATION_FAILED` with cause `CHARACTERISTIC_NOT_FOUND` qualifies, while
     * `SERVICE_NOT_FOUND` without the required-field detail does not. An unrecognised cause name
     * reads as no cause.
     */
    private fun BleFailure.requiresGattCacheRefresh(): Boolean {
        val causeCode =
            details[DETAIL_CAUSE_CODE]?.let { name ->
                runCatching { BleFailureCode.valueOf(name) }.getOrNull()
            }
        val missingProfileItem =
            code == BleFailureCode.SERVICE_NOT_FOUND ||
                code == BleFailureCode.CHARACTERISTIC_NOT_FOUND ||
                causeCode == BleFailureCode.SERVICE_NOT_FOUND ||
                causeCode == BleFailureCode.CHARACTERISTIC_NOT_FOUND
        val requiredFieldMissing =
            details[DETAIL_REQUIRED_PROFILE_FIELD] == "true" ||
                (
                    code == BleFailureCode.PROFILE_INITIALIZATION_FAILED &&
                        causeCode != null
                    )
        return missingProfileItem && requiredFieldMissing
    }

    /**
     * Matches the marks set by `cancelledSetupFailure`. These failures mean the setup lost its
     * generation, not that the device failed.
     */
    private fun BleFailure.isStaleProfileGeneration(): Boolean =
        code == BleFailureCode.CANCELLED &&
            details[DETAIL_STALE_PROFILE_GENERATION] == "true"

    /**
     * Disconnecting, disconnected and closed states count as having no active session.
     */
    private fun BleConnectionSnapshot.hasActiveGattSession(): Boolean =
        connectionState == BleConnectionState.CONNECTING ||
            connectionState == BleConnectionState.RECONNECTING ||
            connectionState == BleConnectionState.DISCOVERING_SERVICES ||
            connectionState == BleConnectionState.READY

    /**
     * Connecting and service discovery do not cancel setup, but reconnecting does, because it
     * begins a fresh link.
     */
    private fun shouldCancelProfileSetup(state: BleConnectionState): Boolean =
        state == BleConnectionState.DISCONNECTED ||
            state == BleConnectionState.RECONNECTING ||
            state == BleConnectionState.DISCONNECTING ||
            state == BleConnectionState.CLOSED

    internal fun BleConnectionState.isTerminal(): Boolean =
        this == BleConnectionState.DISCONNECTED || this == BleConnectionState.CLOSED

    private fun completedResult(result: BleResult<Unit>): CompletableDeferred<BleResult<Unit>> =
        CompletableDeferred<BleResult<Unit>>().also { it.complete(result) }

    /**
     * Retryable and marked stale, so it is never recorded as a setup failure and the setup loop
     * waits instead of giving up.
     */
    private fun cancelledSetupFailure(connectionGeneration: Long): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CANCELLED,
                diagnosticMessage = "Wearable profile setup no longer owns the active connection.",
                operation = OPERATION_PROFILE_SETUP,
                identityAddress = identity.address,
                isRetryable = true,
                details = mapOf(
                    DETAIL_CONNECTION_GENERATION to connectionGeneration.toString(),
                    DETAIL_STALE_PROFILE_GENERATION to "true",
                ),
            ),
        )

    private fun notReadyFailure(
        operation: String,
        snapshot: BleConnectionSnapshot,
    ): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.NOT_CONNECTED,
                diagnosticMessage = "Wearable transport did not remain ready for profile setup.",
                operation = operation,
                identityAddress = identity.address,
                isRetryable = true,
                details = mapOf(
                    DETAIL_CONNECTION_GENERATION to snapshot.connectionGeneration.toString(),
                    DETAIL_SERVICE_GENERATION to snapshot.serviceGeneration.toString(),
                ),
            ),
        )

    private fun closedFailure(operation: String): BleResult.Failure =
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.CLOSED,
                diagnosticMessage = "Wearable connection is closed.",
                operation = operation,
                identityAddress = identity.address,
            ),
        )

    private companion object {
        // Also serves as the timeout of a GATT cache refresh.
        const val PROFILE_REDISCOVERY_TIMEOUT_MILLIS = 20_000L
        const val READY_EVENT_BUFFER_CAPACITY = 8
        const val OPERATION_PROFILE_SETUP = "wearable.profile.setup"
        const val OPERATION_AWAIT_SERVICES = "wearable.profile.await_services"
        const val OPERATION_CONNECT = "wearable.connect"
        const val OPERATION_CANCEL_CONNECTION = "wearable.cancelConnection"
        const val OPERATION_DISCONNECT = "wearable.disconnect"
        const val OPERATION_PREPARE_FOR_UNPAIR = "wearable.prepareForUnpair"
        const val OPERATION_REMOVE_BOND = "wearable.removeBond"
        const val DETAIL_CONNECTION_GENERATION = "connection_generation"
        const val DETAIL_SERVICE_GENERATION = "service_generation"
        const val DETAIL_REQUIRED_PROFILE_FIELD = "required_profile_field"
        const val DETAIL_CAUSE_CODE = "cause_code"
        const val DETAIL_STALE_PROFILE_GENERATION = "stale_profile_generation"
        val CACHE_REFRESH_OPTIONS =
            BleOperationOptions(
                timeoutMillis = PROFILE_REDISCOVERY_TIMEOUT_MILLIS,
                retryPolicy = BleRetryPolicy(retryCount = 0),
            )
        val PROFILE_CLEANUP_OPTIONS =
            BleOperationOptions(
                timeoutMillis = 10_000L,
                retryPolicy = BleRetryPolicy(retryCount = 0),
            )
        // Shared by every handle in the process. It starts at 1, so each default session ID is
        // unique and positive.
        private val nextSessionId = AtomicLong(1L)

        fun nextHandleSessionId(): Long = nextSessionId.getAndIncrement()
    }
}
