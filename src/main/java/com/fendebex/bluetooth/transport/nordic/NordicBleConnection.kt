/*
 * Adapts a Nordic peripheral client to the BleConnection contract for one wearable identity.
 * Suspend calls become queued manager requests, and listener callbacks become connection
 * snapshots. Every public operation runs through operationCoordinator.execute, which gets this
 * class's start, retry and result hooks, and lifecycle fields shared with callbacks are read and
 * written inside operationCoordinator.linearize blocks. A connect runs the link request and then a
 * ready-session setup (MTU, priority, restoring desired subscriptions). That setup is tied to a
 * token and an admission epoch, and it is published as READY only if both are still current.
 * Disconnect, cancel and close first take a cancellation lease, cancel captured work and wait for
 * it to settle; close runs once and ends in releaseManager.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import com.fendebex.bluetooth.transport.BleOperationOptions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleFailureCode
import kotlinx.coroutines.delay
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleReadSnapshot
import com.fendebex.bluetooth.transport.BleSubscriptionType
import com.fendebex.bluetooth.transport.BleWriteRequest
import com.fendebex.bluetooth.transport.BleWriteType
import kotlinx.coroutines.launch
import com.fendebex.bluetooth.transport.BleRetryPolicy
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.data.Data
import com.fendebex.bluetooth.transport.BleFailure
import android.bluetooth.BluetoothGatt
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import kotlinx.coroutines.cancel

/**
 * Registers itself as the manager's listener at construction, so callbacks can arrive before any
 * connect call. onReleased is invoked from releaseManager, which runs either from close or when a
 * failed ready-session disconnect escalates to a close.
 */
internal class NordicBleConnection internal constructor(
    private val identity: WearableIdentity,
    internal val manager: NordicPeripheralClient,
    initialBondState: BleBondState,
    private val eventLogger: BleEventLogger,
    private val onReleased: (NordicBleConnection) -> Unit,
) : BleConnection, NordicPeripheralClient.Listener {
    /**
     * Holds the published snapshot, starting from the constructor's bond state. Every lifecycle
     * callback and recorded failure writes through update, and releaseManager ends it with
     * publishClosed.
     */
    internal val stateStore = NordicBleStateStore(initialBondState)
    override val state: StateFlow<BleConnectionSnapshot> = stateStore.state

    /**
     * Set only through compareAndSet, by beginCloseBarrier or closeAfterReadySetupFailure, so only
     * one of them runs cleanup. Most entry points and callbacks return early or fail with
     * closedFailure once it is true, and the coordinator reads it through the isClosed lambda.
     */
    private val closeStarted = AtomicBoolean(false)
    /**
     * Incremented only by ensureConnectionGenerationLocked, at most once per physical link. The
     * value is stamped into snapshots, read live by the subscription coordinator, and compared
     * with callers' expected generation in generationAdmissionFailure.
     */
    private val connectionGeneration = AtomicLong(0)
    /**
     * Shared counter: each performReadRequest snapshot and each value the subscription coordinator
     * takes through nextEventSequence draws from it, so reads and notifications fall on one
     * increasing sequence.
     */
    private val eventSequence = AtomicLong(0)
    /**
     * The lambdas give the coordinator live access to closeStarted and manager readiness, a way to
     * cancel the manager's queued requests, and this class's start, result and retry logging.
     */
    internal val operationCoordinator = NordicOperationCoordinator(
        identityAddress = identity.address,
        isClosed = { closeStarted.get() },
        isReady = manager::isReady,
        cancelNordicQueue = manager::cancelRequests,
        onOperationStarted = ::logOperationStarted,
        recordResult = ::recordResult,
        logRetry = ::logRetry,
    )
    /**
     * Generation and event sequence are passed as lambdas, so the coordinator reads current values
     * on each call rather than values captured at construction.
     */
    internal val subscriptionCoordinator = NordicSubscriptionCoordinator(
        manager = manager,
        identityAddress = identity.address,
        currentConnectionGeneration = { connectionGeneration.get() },
        nextEventSequence = { eventSequence.incrementAndGet() },
        resolveCharacteristic = subscriptionResolver(),
        executeRequest = subscriptionExecutor(),
    )
    override val notifications: Flow<BleNotification> = subscriptionCoordinator.notifications
    /**
     * Set in releaseManager's finally block, even when dispose throws, and exposed as isReleased.
     */
    private val released = AtomicBoolean(false)
    /**
     * Becomes true in beginReadySession. It is cleared when a cancel, failed connect, disconnect
     * or failed setup decides not to keep auto-reconnect. Together with lastAutoConnect it chooses
     * RECONNECTING over CONNECTING and decides whether a native auto-connect is retained.
     */
    internal val hasReachedReady = AtomicBoolean(false)
    /**
     * Whether the last connect requested `autoConnect`.
     */
    @Volatile internal var lastAutoConnect = false
    /**
     * Set when a disconnect or failed connect keeps auto-reconnect. Cleared when a ready session
     * is published, when a new connect starts before any READY, and on teardown.
     * beginConnectCancellationBarrier treats it as an outstanding connect even with no pending
     * connect call.
     */
    internal val autoReconnectInProgress = AtomicBoolean(false)
    /**
     * Set by the adapter-off path and cleared only in onDeviceConnecting. While set,
     * shouldRetainAutoReconnectAfterBluetoothDisabled may keep an auto-connect session, and
     * failures are rewritten as retryable BLUETOOTH_DISABLED.
     */
    private val bluetoothDisabled = AtomicBoolean(false)
    /**
     * Ready-session tokens. currentReadySessionToken names the session the manager is ready for,
     * attemptedReadySessionToken marks the one whose setup options were claimed, and
     * configuredReadySessionToken marks the one published as READY. invalidateReadySessionLocked
     * clears all three together.
     */
    private var configuredReadySessionToken: Long? = null
    /**
     * Starts at 0, so the first beginReadySession issues token 1. Tokens only grow and are never
     * reused, so an admission from an earlier ready event can never match a later session.
     */
    private var nextReadySessionToken = 0L
    private var currentReadySessionToken: Long? = null
    private var attemptedReadySessionToken: Long? = null
    /**
     * Options of the latest accepted connect, merged with retained ones by
     * effectiveConnectionOptions. Successful MTU and priority requests update it, so the next
     * ready session applies them again. Null means there is no connect intent, which stops
     * beginReadySession and scheduleReadySetupIfRequired.
     */
    private var activeConnectionOptions: BleConnectionOptions? = null
    /**
     * Keeps connectionGeneration from advancing twice for one link. Whichever of onDeviceConnected
     * and beginReadySession runs first bumps it, and markPhysicalConnectionEnded reopens it for
     * the next link.
     */
    private var physicalConnectionGenerationActive = false
    /**
     * Completed with the final close result by close or closeAfterReadySetupFailure. A close call
     * that gets no barrier awaits it instead of running cleanup again.
     */
    private val closeCompletion = CompletableDeferred<BleResult<Unit>>()
    /**
     * Runs listener-driven ready setup off the callback thread. The SupervisorJob keeps one failed
     * setup from cancelling sibling setups, and releaseManager cancels the whole scope.
     */
    private val readySetupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val isClosed: Boolean
        get() = closeStarted.get()

    val isReleased: Boolean
        get() = released.get()

    val identityAddress: String
        get() = identity.address

    init {
        manager.attachListener(this)
    }

    /**
     * Only records the flag. onDeviceDisconnected and onDeviceFailedToConnect read it to decide
     * whether the auto-connect session is kept, and connect failures read it to be normalized.
     */
    private fun handleBluetoothDisabled() {
        bluetoothDisabled.set(true)
    }

    private fun handleBluetoothEnabled() {
        // Acts only after a prior disable and before close. The flag is not cleared here but in
        // onDeviceConnecting, so repeated enable events rerun this check.
        if (!bluetoothDisabled.get() || closeStarted.get()) return
        operationCoordinator.linearize {
            // Computed from lastAutoConnect and hasReachedReady only, read inside linearize so a
            // concurrent connect or disconnect callback can't change them midway.
            val hasRetainedNativeAutoConnect = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
                lastAutoConnect = lastAutoConnect,
                hasReachedReady = hasReachedReady.get(),
            )
            val current = stateStore.current
            // The next state depends on the current state, the retained auto-connect and whether
            // the manager still has a session. When the state changes, discovered services are
            // cleared and lastFailure becomes the retryable BLUETOOTH_DISABLED failure.
            val nextState = NordicBleLifecyclePolicy.stateAfterBluetoothEnabled(
                currentState = current.connectionState,
                retainedAutoReconnect = hasRetainedNativeAutoConnect,
                nativeSessionActive = manager.hasActiveConnectionSession(),
            )
            if (nextState != current.connectionState) {
                stateStore.update {
                    it.copy(
                        connectionState = nextState,
                        discoveredServiceUuids = emptySet(),
                        lastFailure = bluetoothDisabledFailure(),
                    )
                }
            }
        }
    }

    /**
     * Entry point for adapter state changes. It sits outside the listener interface and is called
     * directly. Disable only sets a flag; enable may move the snapshot.
     */
    internal fun onBluetoothStateChanged(enabled: Boolean) {
        if (enabled) {
            handleBluetoothEnabled()
        } else {
            handleBluetoothDisabled()
        }
    }

    /**
     * Closed is checked first, then the requested MTU, so an out-of-range value fails before any
     * intent is registered. If the manager is already ready, no link request is made and only
     * ready-session setup reruns with the new options. Otherwise it claims session ownership, runs
     * the connect and then configures the ready session. The connect intent is unregistered in
     * finally on every path, including cancellation.
     */
    override suspend fun connect(options: BleConnectionOptions): BleResult<Unit> {
        if (closeStarted.get()) return operationCoordinator.closedFailure(NordicBleOperation.CONNECT)
        options.requestedMtu?.let { requestedMtu ->
            invalidMtuFailure(requestedMtu)?.let { return it }
        }
        // The admission epoch captured here is carried through option activation and ready setup.
        // A cancellation that moves the epoch makes those later steps fail as cancelled or stale.
        val admission = operationCoordinator.registerConnectIntent()
            ?: return operationCoordinator.closedFailure(NordicBleOperation.CONNECT)
        try {
            return operationCoordinator.execute(NordicBleOperation.CONNECT, admission.admissionEpoch) {
                // Null when a cancellation arrived after admission, so the connect ends as
                // cancelled before any request is queued.
                val activeOptions = activateConnectionOptions(admission.admissionEpoch, options)
                    ?: return@execute operationCoordinator.cancelledFailure(NordicBleOperation.CONNECT)
                // Already connected: the state is set to DISCOVERING_SERVICES before
                // reconfiguring, because isReadySessionCurrentLocked only accepts
                // DISCOVERING_SERVICES or READY as current.
                if (manager.isReady()) {
                    stateStore.update {
                        it.copy(
                            connectionState = BleConnectionState.DISCOVERING_SERVICES,
                            discoveredServiceUuids = emptySet(),
                        )
                    }
                    return@execute configureLatestReadySession(admission.admissionEpoch)
                }
                // A connect that fails to claim ownership ends as cancelled before the snapshot is
                // touched.
                if (!operationCoordinator.claimConnectSessionOwnership(admission)) {
                    return@execute operationCoordinator.cancelledFailure(NordicBleOperation.CONNECT)
                }
                stateStore.update {
                    it.copy(
                        connectionState = if (hasReachedReady.get() && activeOptions.autoConnect) {
                            BleConnectionState.RECONNECTING
                        } else {
                            BleConnectionState.CONNECTING
                        },
                        discoveredServiceUuids = emptySet(),
                        lastFailure = null,
                    )
                }
                // Either this class retries with backoff and native retries are turned off, or a
                // single attempt uses native retries. The two are never combined.
                val connectResult = if (activeOptions.retryPolicy.exponentialBackoff) {
                    operationCoordinator.executeWithRetries(activeOptions.retryPolicy, NordicBleOperation.CONNECT) {
                        performConnectAttempt(activeOptions, useNativeRetries = false)
                    }
                } else {
                    performConnectAttempt(activeOptions, useNativeRetries = true)
                }
                if (connectResult is BleResult.Failure) {
                    // The failure becomes BLUETOOTH_DISABLED only when auto-connect is kept.
                    // finalizeFailedConnectIfDisconnected then keeps RECONNECTING or tears the
                    // state down to DISCONNECTED, unless the manager is still ready.
                    val failure = normalizeBluetoothDisabledFailure(connectResult)
                    finalizeFailedConnectIfDisconnected(failure.failure)
                    return@execute failure
                }
                // Setup uses the token issued by beginReadySession. If no ready session exists
                // after a successful link, the result is a retryable NOT_CONNECTED.
                val configureResult = configureLatestReadySession(admission.admissionEpoch)
                if (configureResult is BleResult.Failure) {
                    val failure = normalizeBluetoothDisabledFailure(configureResult)
                    finalizeFailedConnectIfDisconnected(failure.failure)
                    failure
                } else {
                    configureResult
                }
            }
        } finally {
            operationCoordinator.unregisterConnectIntent(admission.token)
        }
    }

    /**
     * Cancels an in-flight connect or auto-reconnect. If neither is outstanding, it succeeds at
     * once and changes nothing. When the context says to drop the session, it cancels captured
     * work, waits for it to settle, then disconnects under the caller's timeout; success resets
     * auto-connect state and shows DISCONNECTED. When the session is kept, it only finishes the
     * lease and reschedules ready setup.
     */
    override suspend fun cancelConnection(
        options: BleOperationOptions,
    ): BleResult<Unit> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_CONNECTION)
        }
        val lease = beginConnectCancellationBarrier()
            ?: if (closeStarted.get()) {
                return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_CONNECTION)
            } else {
                logOperationCompleted(NordicBleOperation.CANCEL_CONNECTION)
                return BleResult.Success(Unit)
            }
        val context = lease.payload
        return try {
            if (context.shouldDisconnectSession) {
                try {
                    operationCoordinator.cancelCaptured(lease)
                } catch (throwable: Throwable) {
                    // Captured operations must settle before the failure is reported.
                    operationCoordinator.awaitCancellationSettle(lease)
                    throw throwable
                }
                operationCoordinator.awaitCancellationSettle(lease)
                // withTimeoutOrNull yields null on timeout. That becomes a TIMEOUT failure,
                // recorded here because the timed-out execute produced no result of its own.
                val result = withTimeoutOrNull(options.timeoutMillis) {
                    operationCoordinator.execute(
                        operation = NordicBleOperation.CANCEL_CONNECTION,
                        admissionEpoch = lease.admissionEpoch,
                        allowDisconnected = true,
                    ) {
                        cancelConnectionResult(
                            context = context,
                            connection = this@NordicBleConnection,
                            options = options,
                        )
                    }
                } ?: BleResult.Failure(
                    NordicBleFailureMapper.timeout(
                        operation = NordicBleOperation.CANCEL_CONNECTION,
                        identityAddress = identity.address,
                    ),
                ).also {
                    recordResult(NordicBleOperation.CANCEL_CONNECTION, it)
                }
                if (result is BleResult.Success) {
                    // Ending the physical generation before clearing options means a later connect
                    // opens a new generation and starts from fresh options, not this session's.
                    markPhysicalConnectionEnded()
                    invalidateReadySession(clearConnectionOptions = true)
                    hasReachedReady.set(false)
                    autoReconnectInProgress.set(false)
                    lastAutoConnect = false
                    stateStore.update {
                        it.copy(
                            connectionState = BleConnectionState.DISCONNECTED,
                        )
                    }
                }
                result
            } else {
                logOperationCompleted(NordicBleOperation.CANCEL_CONNECTION)
                BleResult.Success<Unit>(Unit)
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            val result = BleResult.Failure(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.CANCEL_CONNECTION,
                    identityAddress = identity.address,
                ),
            )
            recordResult(NordicBleOperation.CANCEL_CONNECTION, result)
            result
        } finally {
            // The lease is always finished. When the session was kept, ready setup is rescheduled,
            // since the cancellation may have cut short a setup whose token is still current.
            operationCoordinator.finishCancellation(lease)
            if (!context.shouldDisconnectSession) {
                scheduleReadySetupIfRequired()
            }
        }
    }

    /**
     * Always takes a lease, with no early success, then cancels captured work and waits for it to
     * settle. After that it runs disconnectResult with allowDisconnected, so the call proceeds
     * even when the link is already down. Unlike cancelConnection, no lifecycle flags are reset in
     * this method.
     */
    override suspend fun disconnect(
        options: BleOperationOptions,
    ): BleResult<Unit> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.DISCONNECT)
        }
        // The barrier lambda never returns null, so a null lease comes only from the coordinator
        // refusing it; this is reported as closed.
        val lease = beginDisconnectCancellationBarrier()
            ?: return operationCoordinator.closedFailure(NordicBleOperation.DISCONNECT)
        val context = lease.payload

        return try {
            try {
                operationCoordinator.cancelCaptured(lease)
            } catch (throwable: Throwable) {
                // Captured operations must settle before the failure is reported.
                operationCoordinator.awaitCancellationSettle(lease)
                throw throwable
            }
            operationCoordinator.awaitCancellationSettle(lease)
            operationCoordinator.execute(
                operation = NordicBleOperation.DISCONNECT,
                admissionEpoch = lease.admissionEpoch,
                allowDisconnected = true,
            ) {
                disconnectResult(
                    context = context,
                    connection = this@NordicBleConnection,
                    options = options,
                )
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            val result = BleResult.Failure(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.DISCONNECT,
                    identityAddress = identity.address,
                ),
            )
            recordResult(NordicBleOperation.DISCONNECT, result)
            result
        } finally {
            operationCoordinator.finishCancellation(lease)
        }
    }

    /**
     * A pre-discovery pairing failure returns first. Then the platform bond state decides: BONDED
     * succeeds at once, BONDING waits for it to settle, and anything else publishes BONDING,
     * queues a bond request and waits. Success stores BONDED and clears lastFailure; any failure
     * stores NOT_BONDED and keeps lastFailure.
     */
    override suspend fun bond(options: BleOperationOptions): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.BOND) {
            val bondState = manager.currentBondState()
            // A failed pairing before service discovery is reported as-is, without touching the stored bond state.
            if (manager.preDiscoveryBondFailed ||
                (manager.preDiscoveryBondAttempted &&
                    bondState == BleBondState.NOT_BONDED)
            ) {
                return@execute BleResult.Failure(
                    NordicBleFailureMapper.failure(
                        code = BleFailureCode.BOND_FAILED,
                        operation = NordicBleOperation.BOND,
                        identityAddress = identity.address,
                        diagnosticMessage =
                            "Pairing before service discovery failed; reconnect to retry.",
                    ),
                )
            }
            val operationResult =
                when (bondState) {
                    BleBondState.BONDED -> BleResult.Success(Unit)
                    // Already bonding: no new request is queued, and the same poll used after a
                    // fresh request decides the result.
                    BleBondState.BONDING -> awaitBondResolution(options.timeoutMillis)
                    else -> {
                        // BONDING with a cleared failure is published before the request, so
                        // awaitBondResolution can't see a stale NOT_BONDED plus an old failure and
                        // stop at once.
                        stateStore.update { snapshot ->
                            snapshot.copy(bondState = BleBondState.BONDING, lastFailure = null)
                        }
                        val requestResult =
                            operationCoordinator.awaitRequest(
                                request = manager.newBondRequest(),
                                operation = NordicBleOperation.BOND,
                                timeoutMillis = options.timeoutMillis,
                            )
                        if (requestResult is BleResult.Failure) {
                            requestResult
                        } else {
                            awaitBondResolution(options.timeoutMillis)
                        }
                    }
                }
            if (operationResult is BleResult.Success) {
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.BONDED, lastFailure = null)
                }
                operationResult
            } else {
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.NOT_BONDED)
                }
                operationResult
            }
        }

    /**
     * Checks every 50 ms. It succeeds as soon as the platform reports BONDED. It fails with the
     * stored failure only when the platform and the snapshot both say NOT_BONDED and a failure is
     * recorded, which is what onBondingFailed publishes. For example, with a 5000 ms timeout and
     * no change, about 100 checks run before the TIMEOUT failure is returned.
     */
    private suspend fun awaitBondResolution(timeoutMillis: Long): BleResult<Unit> {
        // Poll the bond state until it settles or the timeout elapses.
        val resolved: BleResult<Unit>? = withTimeoutOrNull<BleResult<Unit>>(timeoutMillis) {
            while (true) {
                val currentBondState = manager.currentBondState()
                val currentSnapshot = state.value
                when {
                    currentBondState == BleBondState.BONDED -> return@withTimeoutOrNull BleResult.Success(Unit)
                    currentSnapshot.lastFailure != null &&
                        currentBondState == BleBondState.NOT_BONDED &&
                        currentSnapshot.bondState == BleBondState.NOT_BONDED ->
                        return@withTimeoutOrNull BleResult.Failure(currentSnapshot.lastFailure)
                }
                delay(50)
            }
            @Suppress("UNREACHABLE_CODE")
            error("The bond polling loop only ends through a return.")
        }
        return resolved
            ?: BleResult.Failure(
                NordicBleFailureMapper.timeout(
                    operation = NordicBleOperation.BOND,
                    identityAddress = identity.address,
                ),
            )
    }

    /**
     * Retried per the caller's policy. The stored bond state becomes NOT_BONDED only on success,
     * so a failed removal leaves it unchanged.
     */
    override suspend fun removeBond(options: BleOperationOptions): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.REMOVE_BOND) {
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REMOVE_BOND,
            ) {
                operationCoordinator.awaitRequest(
                    request = manager.newRemoveBondRequest(),
                    operation = NordicBleOperation.REMOVE_BOND,
                    timeoutMillis = options.timeoutMillis,
                )
            }
            if (result is BleResult.Success) {
                stateStore.update { snapshot ->
                    snapshot.copy(bondState = BleBondState.NOT_BONDED)
                }
            }
            result
        }

    /**
     * One request with the caller's retries and timeout; the snapshot is not changed.
     */
    override suspend fun refreshGattCache(options: BleOperationOptions): BleResult<Unit> =
        executeSimpleOperation(NordicBleOperation.REFRESH_GATT_CACHE, options) {
            manager.newRefreshGattCacheRequest()
        }

    /**
     * Closed and out-of-range MTUs are rejected before entering the coordinator. On success, the
     * requested value, not the negotiated one, is kept in activeConnectionOptions so the next
     * ready session asks for it again.
     */
    override suspend fun requestMtu(mtu: Int, options: BleOperationOptions): BleResult<Int> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.REQUEST_MTU)
        }
        invalidMtuFailure(mtu)?.let { failure -> return failure }
        return operationCoordinator.execute(NordicBleOperation.REQUEST_MTU) {
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REQUEST_MTU,
            ) {
                val requestResult =
                    performMtuRequest(
                        mtu = mtu,
                        timeoutMillis = options.timeoutMillis,
                    )
                if (requestResult is BleResult.Failure) {
                    requestResult
                } else {
                    // The success value is the negotiated mtu, which is also stored in the
                    // connection state.
                    requestResult
                }
            }
            if (result is BleResult.Success) {
                retainRequestedMtu(mtu)
            }
            result
        }
    }

    /**
     * Retried per policy. Only a successful priority is kept in activeConnectionOptions for later
     * ready sessions.
     */
    override suspend fun requestConnectionPriority(
        priority: BleConnectionPriority,
        options: BleOperationOptions,
    ): BleResult<Unit> =
        operationCoordinator.execute(NordicBleOperation.REQUEST_CONNECTION_PRIORITY) {
            val result = operationCoordinator.executeWithRetries(
                policy = options.retryPolicy,
                operation = NordicBleOperation.REQUEST_CONNECTION_PRIORITY,
            ) {
                operationCoordinator.awaitRequest(
                    request = manager.newConnectionPriorityRequest(priority.toAndroidPriority()),
                    operation = NordicBleOperation.REQUEST_CONNECTION_PRIORITY,
                    timeoutMillis = options.timeoutMillis,
                )
            }
            if (result is BleResult.Success) {
                retainConnectionPriority(priority)
            }
            result
        }

    /**
     * Returns only the bytes from readWithNotificationBarrier and drops the barrier lease it
     * carries.
     */
    override suspend fun read(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<ByteArray> = when (val result = readWithNotificationBarrier(characteristic, options)) {
        is BleResult.Failure -> result
        is BleResult.Success -> BleResult.Success(result.value.value)
    }

    /**
     * Each attempt checks the caller's generations, then resolves the characteristic, then checks
     * the service generation. It then arms a notification barrier for this characteristic before
     * queuing the read. After a successful read it hands the barrier off and returns a copy of the
     * value with a barrier lease. Any throw discards the barrier and cancels the arm. The finally
     * block also cancels the arm unless a failure said the request had already completed.
     */
    override suspend fun readWithNotificationBarrier(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<BleReadSnapshot> = operationCoordinator.execute(NordicBleOperation.READ) {
        operationCoordinator.executeWithRetries(options.retryPolicy, NordicBleOperation.READ) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.READ)) {
                null -> when (val gattCharacteristic = resolveCharacteristic(characteristic, NordicBleOperation.READ)) {
                    is BleResult.Failure -> gattCharacteristic
                    is BleResult.Success -> when (val subscription = registryMutationAdmissionFailure(options, NordicBleOperation.READ, gattCharacteristic.value)) {
                        null -> {
                            // A fresh barrier is made per retry attempt, so an attempt never
                            // reuses one discarded by an earlier failure.
                            val barrier = NordicNotificationDispatchBarrier()
                            when (
                                val arm =
                                    subscriptionCoordinator.armNotificationBarrier(
                                        generation = options.transportGeneration,
                                        characteristic = characteristic,
                                        barrier = barrier
                                    )
                            ) {
                                is BleResult.Failure -> arm
                                is BleResult.Success -> {
                                    // Taken from wasCompleted on a failed read. When true, the
                                    // catch keeps it on the failure and finally skips cancelling
                                    // the arm.
                                    var resultAlreadyCompleted = false
                                    try {
                                        val request = manager.newReadRequest(gattCharacteristic.value, options.timeoutMillis)
                                        when (
                                            val value = operationCoordinator.awaitRequestCapturingResult(
                                                request = request,
                                                operation = NordicBleOperation.READ,
                                                timeoutMillis = options.timeoutMillis,
                                                mapSuccess = { it }
                                            )
                                        ) {
                                            is BleResult.Failure -> {
                                                resultAlreadyCompleted = value.wasCompleted
                                                value.result
                                            }
                                            is BleResult.Success -> when (
                                                val lease =
                                                    subscriptionCoordinator.handoffNotificationBarrier(
                                                        arm = arm.value,
                                                        generation = options.transportGeneration,
                                                        characteristic = characteristic,
                                                        barrier = barrier,
                                                        timeoutMillis = options.timeoutMillis
                                                    )
                                            ) {
                                                is BleResult.Failure -> lease
                                                is BleResult.Success ->
                                                    BleResult.Success(
                                                        BleReadSnapshot(
                                                            value = value.value.valueCopy(),
                                                            notificationBarrier =
                                                                subscriptionCoordinator.createNotificationBarrierLease(
                                                                    lease.value,
                                                                    Unit
                                                                )
                                                        )
                                                    )
                                            }
                                        }
                                    } catch (throwable: Throwable) {
                                        // Cleanup runs before cancellation is rethrown, so a
                                        // cancelled read leaves no armed barrier behind.
                                        barrier.discardAndClear()
                                        subscriptionCoordinator.cancelNotificationBarrierArm(arm.value)
                                        if (throwable is CancellationException) throw throwable
                                        val failure = NordicBleFailureMapper.fromThrowable(throwable, NordicBleOperation.READ, identity.address)
                                        BleResult.Failure(failure, wasCompleted = resultAlreadyCompleted)
                                    } finally {
                                        // A failure while settling the arm is recorded, but it
                                        // does not replace the read's result.
                                        if (!resultAlreadyCompleted) {
                                            val settled =
                                                subscriptionCoordinator.cancelNotificationBarrierArm(
                                                    arm.value
                                                )
                                            if (settled is BleResult.Failure) {
                                                recordResult(NordicBleOperation.READ, settled)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else -> subscription
                    }
                }
                else -> admission
            }
        }
    }

    override suspend fun write(
        characteristic: BleCharacteristic,
        value: ByteArray,
        writeType: BleWriteType,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // Snapshot so later changes to the caller's array don't reach the queued write.
        val valueSnapshot = value.copyOf()
        // A single attempt: options.retryPolicy is not used here. The generation is checked before
        // the characteristic, and the request carries the snapshot taken above.
        return operationCoordinator.execute(NordicBleOperation.WRITE) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.WRITE)) {
                null -> when (val gattCharacteristic = resolveCharacteristic(characteristic, NordicBleOperation.WRITE)) {
                    is BleResult.Failure -> gattCharacteristic
                    is BleResult.Success -> operationCoordinator.awaitRequest(
                        request = manager.newWriteRequest(
                            characteristic = gattCharacteristic.value,
                            value = valueSnapshot,
                            writeType = writeType,
                            timeoutMillis = options.timeoutMillis
                        ),
                        operation = NordicBleOperation.WRITE,
                        timeoutMillis = options.timeoutMillis
                    )
                }
                else -> admission
            }
        }
    }

    /**
     * An empty list succeeds without entering the coordinator. Values are copied up front, and
     * each write is awaited before the next, in list order. The first missing characteristic or
     * failed write stops the loop, and earlier writes stay applied. For example, with three
     * requests where the second characteristic is missing, the first is written,
     * CHARACTERISTIC_NOT_FOUND is returned and the third is never sent.
     */
    override suspend fun writeSequence(
        requests: List<BleWriteRequest>,
        options: BleOperationOptions,
    ): BleResult<Unit> {
        if (requests.isEmpty()) {
            return BleResult.Success(Unit)
        }
        val snapshots = requests.map { it.copy(value = it.valueCopy()) }
        return operationCoordinator.execute(NordicBleOperation.WRITE_SEQUENCE) {
            when (val admission = generationAdmissionFailure(options, NordicBleOperation.WRITE_SEQUENCE)) {
                null -> {
                    var failure: BleResult<Unit>? = null
                    for (request in snapshots) {
                        when (val gattCharacteristic = resolveCharacteristic(request.characteristic, NordicBleOperation.WRITE_SEQUENCE)) {
                            is BleResult.Failure -> {
                                failure = gattCharacteristic
                                break
                            }
                            is BleResult.Success -> {
                                val result = operationCoordinator.awaitRequest(manager.newWriteRequest(gattCharacteristic.value, request.value, request.writeType, options.timeoutMillis), NordicBleOperation.WRITE_SEQUENCE, options.timeoutMillis)
                                if (result is BleResult.Failure) {
                                    failure = result
                                    break
                                }
                            }
                        }
                    }
                    failure ?: BleResult.Success(Unit)
                }
                else -> admission
            }
        }
    }

    /**
     * Unlike unsubscribe, there is no generationAdmissionFailure check here. The options go
     * straight to subscriptionCoordinator.subscribe, and the whole call is retried per policy.
     */
    override suspend fun subscribe(
        characteristic: BleCharacteristic,
        subscriptionType: BleSubscriptionType,
        options: BleOperationOptions,
    ): BleResult<Unit> = operationCoordinator.execute(NordicBleOperation.SUBSCRIBE) {
        operationCoordinator.executeWithRetries(options.retryPolicy, NordicBleOperation.SUBSCRIBE) {
            subscriptionCoordinator.subscribe(characteristic, subscriptionType, options)
        }
    }

    /**
     * The generation is checked first; there are no retries.
     */
    override suspend fun unsubscribe(
        characteristic: BleCharacteristic,
        options: BleOperationOptions,
    ): BleResult<Unit> = operationCoordinator.execute(NordicBleOperation.UNSUBSCRIBE) {
        when (val admission = generationAdmissionFailure(options, NordicBleOperation.UNSUBSCRIBE)) {
            null -> subscriptionCoordinator.unsubscribe(characteristic, options)
            else -> admission
        }
    }

    /**
     * Non-suspending: captured operations are cancelled without waiting for them to settle. When
     * the plan also cancels the manager queue, finishing the lease and rescheduling ready setup
     * wait until captured work settles. Otherwise both happen right away.
     */
    override fun cancelPendingOperations(): BleResult<Unit> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
        }
        val cancellation = beginCancellationBarrier()
            ?: return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
        return try {
            operationCoordinator.cancelCaptured(cancellation)
            BleResult.Success(Unit).also {
                logOperationCompleted(NordicBleOperation.CANCEL_PENDING_OPERATIONS)
            }
        } catch (throwable: Throwable) {
            BleResult.Failure(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.CANCEL_PENDING_OPERATIONS,
                    identityAddress = identity.address
                )
            ).also { recordResult(NordicBleOperation.CANCEL_PENDING_OPERATIONS, it) }
        } finally {
            if (cancellation.shouldCancelNordicQueue) {
                operationCoordinator.finishCancellationAfterSettle(cancellation) { scheduleReadySetupIfRequired() }
            } else {
                operationCoordinator.finishCancellation(cancellation)
                scheduleReadySetupIfRequired()
            }
        }
    }

    /**
     * Only the caller that wins the barrier runs cleanup; the others await closeCompletion and get
     * the same result. Captured work is cancelled and awaited, then closeResult runs through
     * withExclusiveLock with a 10 s limit, and a timeout becomes a TIMEOUT failure. A cancelled
     * caller gets a CANCELLED result recorded, cleanup still completes, and the exception is
     * rethrown only after closeCompletion is set.
     */
    override suspend fun close(): BleResult<Unit> {
        val context = beginCloseBarrier() ?: return closeCompletion.await()
        var cancellation: CancellationException? = null
        var closeResult: BleResult<Unit> = BleResult.Success(Unit)
        // The manager is released and the close lease finished on every path, even on cancellation.
        try {
            closeResult = try {
                try {
                    operationCoordinator.cancelCaptured(context)
                } catch (throwable: Throwable) {
                    operationCoordinator.awaitCancellationSettle(context)
                    throw throwable
                }
                operationCoordinator.awaitCancellationSettle(context)
                withTimeoutOrNull(10_000L) {
                    operationCoordinator.withExclusiveLock(operation = {
                        closeResult(context.payload, this@NordicBleConnection)
                    })
                } ?: BleResult.Failure(
                    NordicBleFailureMapper
                        .timeout(NordicBleOperation.CLOSE, identity.address)
                )
            } catch (error: CancellationException) {
                cancellation = error
                BleResult.Failure(
                    NordicBleFailureMapper
                        .failure(
                            BleFailureCode.CANCELLED,
                            NordicBleOperation.CLOSE,
                            identity.address,
                            "Connection close was cancelled after local cleanup began."
                        )
                )
            } catch (throwable: Throwable) {
                BleResult.Failure(
                    NordicBleFailureMapper
                        .fromThrowable(throwable, NordicBleOperation.CLOSE, identity.address)
                )
            }
        } finally {
            try {
                // releaseManager may replace the result when dispose throws. closeCompletion
                // receives the replaced value.
                closeResult = releaseManager(closeResult)
            } finally {
                operationCoordinator.finishCancellation(context)
                closeCompletion.complete(closeResult)
            }
        }
        cancellation?.let { throw it }
        return closeResult
    }

    /**
     * Any connecting callback means the adapter is usable again, so the disabled flag is cleared
     * here. The snapshot is left alone when the same physical link already has a configured ready
     * session, so a repeated callback does not move READY back to CONNECTING.
     */
    override fun onDeviceConnecting() {
        if (closeStarted.get()) return
        bluetoothDisabled.set(false)
        operationCoordinator.linearize {
            if (
                physicalConnectionGenerationActive &&
                currentReadySessionToken == configuredReadySessionToken &&
                currentReadySessionToken != null
            ) {
                return@linearize
            }
            val reconnecting = hasReachedReady.get() && lastAutoConnect
            val nextState = if (reconnecting) {
                BleConnectionState.RECONNECTING
            } else {
                BleConnectionState.CONNECTING
            }
            stateStore.update { current ->
                current.copy(
                    connectionState = nextState,
                    lastFailure = null
                )
            }
        }
    }

    /**
     * Opens a connection generation if none is active. It then shows DISCOVERING_SERVICES with the
     * current generations, unless the current ready session is already configured.
     */
    override fun onDeviceConnected() {
        if (closeStarted.get()) return
        operationCoordinator.linearize {
            val generation = ensureConnectionGenerationLocked()
            if (
                currentReadySessionToken == configuredReadySessionToken &&
                currentReadySessionToken != null
            ) {
                return@linearize
            }
            stateStore.update { current ->
                current.copy(
                    connectionState = BleConnectionState.DISCOVERING_SERVICES,
                    connectionGeneration = generation,
                    serviceGeneration = subscriptionCoordinator.currentServiceGeneration
                )
            }
        }
    }

    /**
     * When Bluetooth-off keeps auto-connect, the state stays RECONNECTING with a
     * BLUETOOTH_DISABLED failure. Otherwise auto-connect state is reset and the state goes to
     * DISCONNECTED with a failure mapped from the reason. Options are also kept while another
     * connect call is pending, so that call can still use them.
     */
    override fun onDeviceFailedToConnect(reason: Int) {
        if (closeStarted.get()) return
        // Read before markPhysicalConnectionEnded and the resets below, because it depends on
        // lastAutoConnect and hasReachedReady, which those resets may clear.
        val retainAutoConnect = shouldRetainAutoReconnectAfterBluetoothDisabled()
        markPhysicalConnectionEnded()
        invalidateReadySession(
            clearConnectionOptions = !retainAutoConnect &&
                operationCoordinator.pendingConnectCount <= 0
        )
        if (retainAutoConnect) {
            autoReconnectInProgress.set(true)
        } else {
            hasReachedReady.set(false)
            autoReconnectInProgress.set(false)
            lastAutoConnect = false
        }
        val failure = if (retainAutoConnect) {
            bluetoothDisabledFailure()
        } else {
            NordicBleFailureMapper.fromDisconnectionReason(reason, true, identity.address)
        }
        stateStore.update { current ->
            current.copy(
                connectionState = if (retainAutoConnect) {
                    BleConnectionState.RECONNECTING
                } else {
                    BleConnectionState.DISCONNECTED
                },
                lastFailure = failure,
                connectionGeneration = connectionGeneration.get(),
                serviceGeneration = subscriptionCoordinator.currentServiceGeneration
            )
        }
    }

    /**
     * beginReadySession runs synchronously in the callback to issue the token. The setup, which
     * suspends on requests, is launched on readySetupScope.
     */
    override fun onDeviceReady() {
        val readySession = beginReadySession() ?: return
        readySetupScope.launch {
            configureReadySessionAfterObserver(readySession)
        }
    }

    override fun onDeviceDisconnecting() {
        if (closeStarted.get()) return
        operationCoordinator.linearize {
            // Ignored when no physical generation is open, for example a late disconnecting event
            // after markPhysicalConnectionEnded already ran.
            if (!physicalConnectionGenerationActive) return@linearize
            stateStore.update { current ->
                current.copy(
                    connectionState = BleConnectionState.DISCONNECTING
                )
            }
        }
    }

    /**
     * wasReady is read before any reset, because the reconnect decision and the failure mapping
     * both depend on it. Auto-reconnect is kept either for Bluetooth-off or by the policy's
     * verdict on lastAutoConnect, wasReady and the reason. When it is kept, options stay and the
     * mapped failure is marked retryable. A null mapped failure leaves the previous lastFailure in
     * place.
     */
    override fun onDeviceDisconnected(reason: Int) {
        if (closeStarted.get()) return
        markPhysicalConnectionEnded()
        val wasReady = hasReachedReady.get()
        val shouldAutoReconnect = shouldRetainAutoReconnectAfterBluetoothDisabled() ||
            NordicBleLifecyclePolicy.shouldAutoReconnect(lastAutoConnect, wasReady, reason)
        autoReconnectInProgress.set(shouldAutoReconnect)
        invalidateReadySession(clearConnectionOptions = !shouldAutoReconnect)
        if (!shouldAutoReconnect) {
            hasReachedReady.set(false)
            lastAutoConnect = false
        }
        val rawFailure = NordicBleFailureMapper.fromDisconnectionReason(
            reason,
            !wasReady,
            identity.address
        )
        val failure = when {
            shouldRetainAutoReconnectAfterBluetoothDisabled() -> bluetoothDisabledFailure()
            shouldAutoReconnect -> rawFailure?.copy(isRetryable = true)
            else -> rawFailure
        }
        stateStore.update { current ->
            current.copy(
                connectionState = if (shouldAutoReconnect) {
                    BleConnectionState.RECONNECTING
                } else {
                    BleConnectionState.DISCONNECTED
                },
                lastFailure = failure ?: current.lastFailure,
                connectionGeneration = connectionGeneration.get(),
                serviceGeneration = subscriptionCoordinator.currentServiceGeneration
            )
        }
    }

    override fun onBondingRequired() {
        if (closeStarted.get()) return
        stateStore.update { it.copy(bondState = BleBondState.BONDING) }
    }

    override fun onBonded() {
        if (closeStarted.get()) return
        stateStore.update { it.copy(bondState = BleBondState.BONDED, lastFailure = null) }
    }

    /**
     * Publishes BOND_FAILED together with NOT_BONDED. awaitBondResolution stops polling with a
     * failure on exactly this combination.
     */
    override fun onBondingFailed() {
        if (closeStarted.get()) return
        val failure = NordicBleFailureMapper.failure(
            code = BleFailureCode.BOND_FAILED,
            operation = NordicBleOperation.BOND,
            identityAddress = identity.address,
            diagnosticMessage = "Android failed to create the wearable bond."
        )
        stateStore.update {
            it.copy(bondState = BleBondState.NOT_BONDED, lastFailure = failure)
        }
    }

    /**
     * Runs even after close has started, so subscriptions are cancelled and ready tokens cleared;
     * only the snapshot update is skipped once closed. Options are kept, so a later ready event
     * can configure the session again.
     */
    override fun onServicesInvalidated() {
        operationCoordinator.linearize {
            val cancelledCount = subscriptionCoordinator.onServicesInvalidated()
            invalidateReadySessionLocked(clearConnectionOptions = false)
            if (closeStarted.get()) return@linearize
            val hasSession = manager.hasActiveConnectionSession()
            stateStore.update { snapshot ->
                // Keeps bond state and last failure, clears the third field and drops all subscriptions.
                snapshot.copy(
                    NordicBleLifecyclePolicy.stateAfterServicesInvalidated(
                        snapshot.connectionState,
                        hasSession,
                        lastAutoConnect,
                        hasReachedReady.get()
                    ),
                    snapshot.bondState,
                    null,
                    snapshot.lastFailure,
                    connectionGeneration.get(),
                    cancelledCount,
                    emptySet()
                )
            }
        }
    }

    /**
     * One connect request awaited through awaitConnectRequest under the options' timeout. Whether
     * native retries are used is decided by the caller.
     */
    internal suspend fun performConnectAttempt(
        options: BleConnectionOptions,
        useNativeRetries: Boolean
    ): BleResult<Unit> {
        val connectRequest = manager.newConnectRequest(options, useNativeRetries)
        return operationCoordinator.awaitConnectRequest(
            request = connectRequest,
            operation = NordicBleOperation.CONNECT,
            timeoutMillis = options.timeoutMillis
        )
    }

    /**
     * MTU goes first when requested, then priority, and an MTU failure skips the priority request.
     * The MTU is validated here too, because retained options can carry a value set outside
     * connect.
     */
    private suspend fun applyConnectionConfiguration(options: BleConnectionOptions): BleResult<Unit> {
        options.requestedMtu?.let { mtu ->
            invalidMtuFailure(mtu)?.let { return it }
            val mtuResult = performMtuRequest(mtu, options.timeoutMillis)
            if (mtuResult is BleResult.Failure) return mtuResult
        }
        return performConnectionPriorityRequest(options.priority, options.timeoutMillis)
    }

    /**
     * Pairs the current token, read under linearize, with the caller's admission epoch. This is
     * the connect-driven path, so stale outcomes become failures rather than quiet success.
     */
    private suspend fun configureLatestReadySession(admissionEpoch: Long): BleResult<Unit> {
        val readySession = operationCoordinator.linearize {
            currentReadySessionToken?.let { token ->
                ReadySessionAdmission(token = token, admissionEpoch = admissionEpoch)
            }
        } ?: return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.NOT_CONNECTED,
                operation = NordicBleOperation.CONFIGURE_READY_SESSION,
                identityAddress = identity.address,
                diagnosticMessage = "Nordic completed connect without an active READY generation.",
                isRetryable = true
            )
        )
        return configureReadySession(
            readySession = readySession,
            observerDriven = false
        )
    }

    /**
     * Options are claimed once per token, setup runs with the connection's retry policy, and READY
     * is published only if the session is still current. A CANCELLED setup is returned as-is;
     * other failures first try to disconnect the session. Stale outcomes depend on the caller:
     * observer-driven setups end quietly, while connect-driven ones report cancellation or
     * NOT_CONNECTED.
     */
    private suspend fun configureReadySession(
        readySession: ReadySessionAdmission,
        observerDriven: Boolean
    ): BleResult<Unit> {
        val connectionOptions =
            claimReadySessionOptions(readySession) ?: return staleReadySessionResult(
                readySession,
                observerDriven
            )
        val setupResult = operationCoordinator.executeWithRetries(
            policy = connectionOptions.retryPolicy,
            operation = NordicBleOperation.CONFIGURE_READY_SESSION
        ) {
            performReadySessionSetup(
                readySession = readySession,
                options = connectionOptions
            )
        }
        when (setupResult) {
            is BleResult.Success -> {
                return if (publishReadySession(readySession)) {
                    BleResult.Success(Unit)
                } else {
                    staleReadySessionResult(readySession, observerDriven)
                }
            }

            is BleResult.Failure -> {
                if (setupResult.failure.code == BleFailureCode.CANCELLED) {
                    return setupResult
                }
                return when (
                    val terminalResult =
                        terminateFailedReadySession(
                            readySession = readySession,
                            options = connectionOptions,
                            setupFailure = setupResult
                        )
                ) {
                    is BleResult.Failure -> terminalResult
                    is BleResult.Success -> staleReadySessionResult(
                        readySession,
                        observerDriven
                    )
                }
            }
        }
    }

    /**
     * Currency is checked before and after the configuration requests. A session replaced midway
     * therefore returns success without restoring subscriptions, and the publish step in
     * configureReadySession catches the staleness. Subscriptions are restored with a fresh
     * BleRetryPolicy, since the surrounding executeWithRetries already retries the whole setup.
     */
    private suspend fun performReadySessionSetup(
        readySession: ReadySessionAdmission,
        options: BleConnectionOptions
    ): BleResult<Unit> {
        if (!isReadySessionCurrent(readySession)) return staleReadySessionSuccess()
        when (val result = applyConnectionConfiguration(options)) {
            is BleResult.Failure -> return result
            is BleResult.Success -> Unit
        }
        if (!isReadySessionCurrent(readySession)) return staleReadySessionSuccess()
        return subscriptionCoordinator.restoreDesired(
            BleOperationOptions(
                timeoutMillis = options.timeoutMillis,
                retryPolicy = BleRetryPolicy()
            )
        )
    }

    /**
     * Acts only while the session is still current: it clears auto-connect, shows DISCONNECTING
     * with the setup failure, then queues a disconnect. A successful disconnect resets the state
     * to DISCONNECTED and returns the setup failure. A failed disconnect closes the whole
     * connection if the session is still current, adding the disconnect's code and status to the
     * failure details. A stale session returns success, which the caller turns into its stale
     * result.
     */
    private suspend fun terminateFailedReadySession(
        readySession: ReadySessionAdmission,
        options: BleConnectionOptions,
        setupFailure: BleResult.Failure,
    ): BleResult<Unit> {
        // The currency check, the auto-connect reset and the DISCONNECTING update share one
        // linearize block, so a newer session can't be marked DISCONNECTING by this older one.
        val current = operationCoordinator.linearize { operationSnapshot ->
            val current = isReadySessionCurrentLocked(readySession, operationSnapshot)
            if (!current) return@linearize false
            lastAutoConnect = false
            autoReconnectInProgress.set(false)
            stateStore.update { loopState ->
                loopState.copy(
                    connectionState = BleConnectionState.DISCONNECTING,
                    lastFailure = setupFailure.failure,
                )
            }
            true
        }
        if (!current) return staleReadySessionSuccess()
        return when (
            val disconnect = operationCoordinator.awaitRequest(
                manager.newDisconnectRequest(options.timeoutMillis),
                NordicBleOperation.CONFIGURE_READY_SESSION,
                options.timeoutMillis,
            )
        ) {
            is BleResult.Success -> {
                markPhysicalConnectionEnded()
                invalidateReadySession(clearConnectionOptions = true)
                hasReachedReady.set(false)
                autoReconnectInProgress.set(false)
                stateStore.update { loopState ->
                    loopState.copy(
                        connectionState = BleConnectionState.DISCONNECTED,
                        negotiatedMtu = null,
                        lastFailure = setupFailure.failure,
                    )
                }
                setupFailure
            }
            is BleResult.Failure -> {
                // A failed disconnect only escalates to a close while this ready session is still current.
                val currentAfterDisconnect = operationCoordinator.linearize {
                    currentReadySessionToken == readySession.token && !closeStarted.get()
                }
                if (!currentAfterDisconnect) return setupFailure
                val cleanupFailure = BleResult.Failure(
                    setupFailure.failure.copy(
                        details = setupFailure.failure.details +
                            mapOf(
                                "disconnect_cleanup_code" to disconnect.failure.code.name,
                                "disconnect_cleanup_status" to disconnect.failure.platformStatus.toString(),
                            ),
                    ),
                )
                closeAfterReadySetupFailure(cleanupFailure)
                cleanupFailure
            }
        }
    }

    /**
     * Uses the same compareAndSet on closeStarted as close, so only one of the two runs cleanup.
     * It skips the cancellation lease, goes straight to releaseManager, and completes
     * closeCompletion so a later close call returns this failure.
     */
    private fun closeAfterReadySetupFailure(failure: BleResult.Failure) {
        val shouldClose = operationCoordinator.linearize {
            if (!closeStarted.compareAndSet(false, true)) return@linearize false
            lastAutoConnect = false
            autoReconnectInProgress.set(false)
            true
        }
        if (!shouldClose) return
        val result = releaseManager(failure)
        closeCompletion.complete(result)
    }

    private suspend fun executeSimpleOperation(
        operation: NordicBleOperation,
        options: BleOperationOptions,
        requestFactory: () -> Request,
    ): BleResult<Unit> = operationCoordinator.execute(operation) {
        executeAlreadySerializedRequest(operation, options, requestFactory)
    }

    /**
     * The with callback stores the negotiated value, and -1 means it never fired. For example,
     * asking for 247 when the peer settles on 185 stores 185 in the snapshot and returns it.
     */
    internal suspend fun performMtuRequest(
        mtu: Int,
        timeoutMillis: Long,
    ): BleResult<Int> {
        val reported = AtomicInteger(-1)
        val request = manager.newMtuRequest(mtu).with { _, negotiated ->
            reported.set(negotiated)
        }
        return when (
            val result = operationCoordinator.awaitRequest(
                request,
                NordicBleOperation.REQUEST_MTU,
                timeoutMillis,
            )
        ) {
            is BleResult.Success -> {
                // -1 means the callback never reported a value; fall back to the manager's current MTU.
                val resolvedMtu = reported.get().takeUnless { it == -1 } ?: manager.currentMtu()
                stateStore.update { it.copy(negotiatedMtu = resolvedMtu) }
                BleResult.Success(resolvedMtu)
            }
            is BleResult.Failure -> result
        }
    }

    internal suspend fun performConnectionPriorityRequest(
        priority: BleConnectionPriority,
        timeoutMillis: Long,
    ): BleResult<Unit> = operationCoordinator.awaitRequest(
        request = manager.newConnectionPriorityRequest(priority.toAndroidPriority()),
        operation = NordicBleOperation.REQUEST_CONNECTION_PRIORITY,
        timeoutMillis = timeoutMillis,
    )

    /**
     * The callback copies the bytes and stamps them with the next event sequence, and null data
     * becomes an empty array. A success without any callback also yields an empty array with a
     * fresh sequence number.
     */
    internal suspend fun performReadRequest(
        characteristic: BluetoothGattCharacteristic,
        timeoutMillis: Long,
    ): BleResult<BleReadSnapshot> {
        val value = AtomicReference<BleReadSnapshot?>(null)
        val request = manager.newReadRequest(characteristic, timeoutMillis).with { _: BluetoothDevice, data: Data ->
            value.set(BleReadSnapshot(data.value?.copyOf() ?: byteArrayOf(), eventSequence.incrementAndGet()))
        }
        return when (val result = operationCoordinator.awaitRequest(request, NordicBleOperation.READ, timeoutMillis)) {
            is BleResult.Success -> BleResult.Success(
                value.get() ?: BleReadSnapshot(byteArrayOf(), eventSequence.incrementAndGet()),
            )
            is BleResult.Failure -> result
        }
    }

    /**
     * Setup runs as a CONFIGURE_READY_SESSION operation under the admission's observer epoch,
     * which is the kind connect cancellations add to their dispatching set. The result is dropped;
     * outcomes reach callers through the snapshot and recorded results.
     */
    private suspend fun configureReadySessionAfterObserver(readySession: ReadySessionAdmission) {
        if (closeStarted.get()) return
        operationCoordinator.execute(
            NordicBleOperation.CONFIGURE_READY_SESSION,
            observerEpoch = readySession.admissionEpoch,
        ) {
            configureReadySession(readySession, observerDriven = true)
        }
    }

    /**
     * Used by callers already inside execute. requestFactory is called inside the retry lambda, so
     * each attempt gets a new request.
     */
    internal suspend fun executeAlreadySerializedRequest(
        operation: NordicBleOperation,
        options: BleOperationOptions,
        requestFactory: () -> Request,
    ): BleResult<Unit> = operationCoordinator.executeWithRetries(options.retryPolicy, operation) {
        operationCoordinator.awaitRequest(requestFactory(), operation, options.timeoutMillis)
    }

    /**
     * A BLUETOOTH_DISABLED failure counts as disabled even when the flag has not been set yet.
     */
    private fun shouldRetainAutoReconnectAfterBluetoothDisabled(
        failure: BleFailure? = null,
    ): Boolean = NordicBleLifecyclePolicy.shouldRetainAutoReconnectAfterBluetoothDisabled(
        autoConnectEnabled = lastAutoConnect,
        hasReachedReady = hasReachedReady.get(),
        bluetoothDisabled = bluetoothDisabled.get() ||
            failure?.code == BleFailureCode.BLUETOOTH_DISABLED,
    )

    private fun normalizeBluetoothDisabledFailure(
        failure: BleResult.Failure,
    ): BleResult.Failure {
        return if (shouldRetainAutoReconnectAfterBluetoothDisabled(failure.failure)) {
            BleResult.Failure(
                bluetoothDisabledFailure(failure.failure),
            )
        } else {
            failure
        }
    }

    /**
     * Keeps the other fields of a previous failure, such as details and platform status. It
     * overwrites code, message, operation, identity and retryable, so each such failure reads as a
     * retryable CONNECT failure with the adapter-off message.
     */
    private fun bluetoothDisabledFailure(
        previous: BleFailure? = null,
    ): BleFailure {
        return (previous ?: BleFailure(
            code = BleFailureCode.BLUETOOTH_DISABLED,
            operation = NordicBleOperation.CONNECT.eventName,
            identityAddress = identity.address,
        )).copy(
            code = BleFailureCode.BLUETOOTH_DISABLED,
            diagnosticMessage = "Bluetooth became unavailable; the retained wearable " +
                "session will retry when it returns.",
            operation = NordicBleOperation.CONNECT.eventName,
            identityAddress = identity.address,
            isRetryable = true,
        )
    }

    /**
     * Does nothing while the manager is ready or after close. A previously READY auto-connect
     * session stays RECONNECTING and keeps its options and tokens. Every other case ends the
     * generation, clears options and tokens, resets the auto-connect flags and shows DISCONNECTED.
     * In the RECONNECTING case, a null failure keeps lastFailure unchanged.
     */
    private fun finalizeFailedConnectIfDisconnected(
        failure: BleFailure? = null,
    ) {
        if (manager.isReady || closeStarted.get()) return
        if (lastAutoConnect && hasReachedReady.get()) {
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.RECONNECTING,
                    negotiatedMtu = null,
                    discoveredServiceUuids = emptySet(),
                    lastFailure = failure ?: it.lastFailure,
                )
            }
            return
        }
        markPhysicalConnectionEnded()
        invalidateReadySession(clearConnectionOptions = true)
        hasReachedReady.set(false)
        autoReconnectInProgress.set(false)
        lastAutoConnect = false
        stateStore.update {
            it.copy(
                connectionState = BleConnectionState.DISCONNECTED,
                negotiatedMtu = null,
                discoveredServiceUuids = emptySet(),
            )
        }
    }

    /**
     * Returns null when the admission epoch has moved on or a cancellation is pending. Otherwise
     * it merges the request with the retained options and clears the attempted and configured
     * marks, so the current ready session can be set up again; lastAutoConnect then follows the
     * merged options. autoReconnectInProgress is cleared only when no session has reached READY.
     */
    private fun activateConnectionOptions(
        admissionEpoch: Long,
        options: BleConnectionOptions,
    ): BleConnectionOptions? = operationCoordinator.linearize { state ->
        if (admissionEpoch != state.admissionEpoch || state.activeOperationCancellationRequested) {
            return@linearize null
        }
        val normalized = NordicBleLifecyclePolicy.effectiveConnectionOptions(
            requested = options,
            retained = activeConnectionOptions,
            hasReachedReady = hasReachedReady.get(),
        )
        val newEpoch = !hasReachedReady.get()
        if (newEpoch) {
            autoReconnectInProgress.set(false)
        }
        activeConnectionOptions = normalized
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        lastAutoConnect = normalized.autoConnect
        normalized
    }

    /**
     * A null activeConnectionOptions stays null, so an MTU or priority set without a connect
     * intent is not remembered.
     */
    private fun retainRequestedMtu(mtu: Int) = operationCoordinator.linearize {
        activeConnectionOptions = activeConnectionOptions?.copy(requestedMtu = mtu)
    }

    private fun retainConnectionPriority(priority: BleConnectionPriority) = operationCoordinator.linearize {
        activeConnectionOptions = activeConnectionOptions?.copy(priority = priority)
    }

    /**
     * Returns null after close, without a connect intent, or when the manager isn't ready.
     * Otherwise it issues the next token, clears the attempt and configure marks, and sets
     * hasReachedReady. The snapshot moves to DISCOVERING_SERVICES, with MTU and services reset,
     * only from connecting, reconnecting, discovering or READY. From any other state it is left as
     * is, and isReadySessionCurrentLocked then treats the session as not current.
     */
    private fun beginReadySession(): ReadySessionAdmission? = operationCoordinator.linearize { state ->
        if (closeStarted.get() || activeConnectionOptions == null || !manager.isReady) return@linearize null
        val currentGeneration = ensureConnectionGenerationLocked()
        // checkNotNull can't fail here, because the guard in this same linearize block already
        // returned on null options.
        lastAutoConnect = checkNotNull(activeConnectionOptions).autoConnect
        val token = nextReadySessionToken + 1
        nextReadySessionToken = token
        currentReadySessionToken = token
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        hasReachedReady.set(true)
        val lifecycleState = stateStore.current.connectionState
        if (
            lifecycleState == BleConnectionState.CONNECTING ||
            lifecycleState == BleConnectionState.RECONNECTING ||
            lifecycleState == BleConnectionState.DISCOVERING_SERVICES ||
            lifecycleState == BleConnectionState.READY
        ) {
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.DISCOVERING_SERVICES,
                    negotiatedMtu = null,
                    connectionGeneration = currentGeneration,
                    serviceGeneration = subscriptionCoordinator.currentServiceGeneration,
                    discoveredServiceUuids = emptySet(),
                )
            }
        }
        ReadySessionAdmission(token, state.admissionEpoch)
    }

    /**
     * Example: at generation 3 with no active link, the first connect or ready callback makes it
     * 4. Further calls for the same link return 4 until markPhysicalConnectionEnded runs.
     */
    private fun ensureConnectionGenerationLocked(): Long {
        if (!physicalConnectionGenerationActive) {
            connectionGeneration.incrementAndGet()
            physicalConnectionGenerationActive = true
        }
        return connectionGeneration.get()
    }

    /**
     * Leaves connectionGeneration unchanged; the next link bumps it.
     */
    internal fun markPhysicalConnectionEnded() = operationCoordinator.linearize {
        physicalConnectionGenerationActive = false
    }

    /**
     * Each token's setup can be claimed once. A second claim for an attempted or configured token
     * returns null, which the caller treats as stale. scheduleReadySetupIfRequired and
     * activateConnectionOptions clear the attempted mark to allow another try.
     */
    private fun claimReadySessionOptions(
        readySession: ReadySessionAdmission,
    ): BleConnectionOptions? = operationCoordinator.linearize { state ->
        if (
            !isReadySessionCurrentLocked(readySession, state) ||
            attemptedReadySessionToken == readySession.token ||
            configuredReadySessionToken == readySession.token
        ) {
            return@linearize null
        }
        val options = activeConnectionOptions ?: return@linearize null
        attemptedReadySessionToken = readySession.token
        options
    }

    private fun isReadySessionCurrent(
        readySession: ReadySessionAdmission,
    ): Boolean = operationCoordinator.linearize { state ->
        isReadySessionCurrentLocked(readySession, state)
    }

    /**
     * Every condition must hold, and any one failing makes the session stale. Examples are a
     * cancellation that moved the admission epoch, a newer token from another ready event, or the
     * manager no longer being ready.
     */
    private fun isReadySessionCurrentLocked(
        readySession: ReadySessionAdmission,
        state: NordicOperationCoordinator.Snapshot,
    ): Boolean {
        val lifecycleState = stateStore.current.connectionState
        return !closeStarted.get() &&
            currentReadySessionToken == readySession.token &&
            state.admissionEpoch == readySession.admissionEpoch &&
            !state.activeOperationCancellationRequested &&
            hasReachedReady.get() &&
            manager.isReady &&
            (lifecycleState == BleConnectionState.DISCOVERING_SERVICES ||
                lifecycleState == BleConnectionState.READY)
    }

    /**
     * Discovered services are read before entering linearize. An empty set counts as not current,
     * so READY is never published without services. On success it marks the token configured and
     * clears auto-reconnect and the last failure.
     */
    private fun publishReadySession(
        readySession: ReadySessionAdmission,
    ): Boolean {
        val services = manager.discoveredServiceUuidsSnapshot()
        return operationCoordinator.linearize { state ->
            if (services.isEmpty() || !isReadySessionCurrentLocked(readySession, state)) {
                return@linearize false
            }
            configuredReadySessionToken = readySession.token
            autoReconnectInProgress.set(false)
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.READY,
                    connectionGeneration = connectionGeneration.get(),
                    serviceGeneration = subscriptionCoordinator.currentServiceGeneration,
                    discoveredServiceUuids = services,
                    lastFailure = null,
                )
            }
            true
        }
    }

    private fun staleReadySessionSuccess(): BleResult<Unit> = BleResult.Success(Unit)

    /**
     * Observer-driven setups end quietly. Connect-driven ones report CANCELLED when the policy
     * judges the admission cancelled from the cancellation flag and the epoch match; otherwise
     * they report a retryable NOT_CONNECTED.
     */
    private fun staleReadySessionResult(
        readySession: ReadySessionAdmission,
        observerDriven: Boolean,
    ): BleResult<Unit> = if (observerDriven) {
        staleReadySessionSuccess()
    } else {
        val admissionState = operationCoordinator.linearize { state -> state }
        if (
            NordicBleLifecyclePolicy.isConnectAdmissionCancelled(
                activeCancellationCompleted = admissionState.activeOperationCancellationRequested,
                admissionEpochMatches =
                    admissionState.admissionEpoch == readySession.admissionEpoch,
            )
        ) {
            operationCoordinator.cancelledFailure(NordicBleOperation.CONNECT)
        } else {
            BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.NOT_CONNECTED,
                    operation = NordicBleOperation.CONFIGURE_READY_SESSION,
                    identityAddress = identity.address,
                    diagnosticMessage = "The connection generation changed before READY setup completed.",
                    isRetryable = true,
                ),
            )
        }
    }

    /**
     * Clearing options goes through linearizeAfterReleasingConnectSessionOwnership, and keeping
     * them uses plain linearize. Both paths clear all three tokens.
     */
    internal fun invalidateReadySession(clearConnectionOptions: Boolean) {
        if (clearConnectionOptions) {
            operationCoordinator.linearizeAfterReleasingConnectSessionOwnership {
                invalidateReadySessionLocked(clearConnectionOptions = true)
            }
        } else {
            operationCoordinator.linearize {
                invalidateReadySessionLocked(clearConnectionOptions = false)
            }
        }
    }

    /**
     * Clearing the tokens makes every in-flight admission fail its currency check, since
     * currentReadySessionToken no longer matches.
     */
    private fun invalidateReadySessionLocked(clearConnectionOptions: Boolean) {
        currentReadySessionToken = null
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        if (clearConnectionOptions) {
            activeConnectionOptions = null
        }
    }

    /**
     * Relaunches setup for the current token when it is unconfigured, options exist, admission
     * isn't blocked, and both the manager and the snapshot are in a ready phase. The attempted
     * mark is cleared so claimReadySessionOptions accepts this retry. It is called after
     * cancellations that kept the session.
     */
    internal fun scheduleReadySetupIfRequired() {
        val readySession = operationCoordinator.linearize { state ->
            val token = currentReadySessionToken ?: return@linearize null
            val lifecycleState = stateStore.current.connectionState
            if (
                closeStarted.get() ||
                state.admissionBlocked ||
                configuredReadySessionToken == token ||
                activeConnectionOptions == null ||
                !hasReachedReady.get() ||
                !manager.isReady ||
                (lifecycleState != BleConnectionState.DISCOVERING_SERVICES &&
                    lifecycleState != BleConnectionState.READY)
            ) {
                return@linearize null
            }
            attemptedReadySessionToken = null
            ReadySessionAdmission(token, state.admissionEpoch)
        } ?: return
        readySetupScope.launch {
            configureReadySessionAfterObserver(readySession)
        }
    }

    /**
     * Returns null after close, or when no connect call is pending and no auto-reconnect is
     * running. Otherwise the plan always dispatches CONNECT, and adds CONFIGURE_READY_SESSION when
     * a pending connect owns the session or auto-reconnect runs, so ready setup is cancelled along
     * with the link. Whether the session is disconnected is decided by the policy from ownership
     * and auto-reconnect.
     */
    private fun beginConnectCancellationBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    >? = operationCoordinator.beginCancellation { snapshot ->
        if (closeStarted.get()) return@beginCancellation null
        val autoReconnecting = autoReconnectInProgress.get()
        val hadAutoConnectSession = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
            lastAutoConnect = lastAutoConnect,
            hasReachedReady = hasReachedReady.get()
        )
        val connectIsOutstanding =
            snapshot.pendingConnectCalls > 0 || autoReconnecting
        if (!connectIsOutstanding) return@beginCancellation null
        val shouldDisconnectAutoConnectSession =
            NordicBleLifecyclePolicy.shouldDisconnectForConnectionCancellation(
                pendingConnectOwnsSession = snapshot.pendingConnectOwnsSession,
                nativeAutoReconnectPending = autoReconnecting,
            )
        NordicOperationCoordinator.CancellationPlan(
            context = ConnectionCancellationContext(
                hadAutoConnectSession = hadAutoConnectSession,
                shouldDisconnectSession = shouldDisconnectAutoConnectSession,
            ),
            dispatchingKinds = buildSet {
                add(NordicBleOperation.CONNECT)
                if (snapshot.pendingConnectOwnsSession || autoReconnecting) {
                    add(NordicBleOperation.CONFIGURE_READY_SESSION)
                }
            },
        )
    }

    /**
     * Always yields a plan, and shouldDisconnectSession takes its default from
     * hadAutoConnectSession.
     */
    private fun beginDisconnectCancellationBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    >? = operationCoordinator.beginCancellation {
        val hadAutoConnectSession = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
            lastAutoConnect = lastAutoConnect,
            hasReachedReady = hasReachedReady.get()
        )
        NordicOperationCoordinator.CancellationPlan(
            context = ConnectionCancellationContext(
                hadAutoConnectSession = hadAutoConnectSession,
            )
        )
    }

    private fun beginCancellationBarrier(): NordicOperationCoordinator.CancellationLease<Unit>? =
        operationCoordinator.beginCancellation {
            NordicOperationCoordinator.CancellationPlan(context = Unit)
        }

    /**
     * Claims closeStarted inside the barrier, so a losing close gets null and awaits
     * closeCompletion. hadAutoConnectSession is captured before lastAutoConnect is cleared. A link
     * that is not already DISCONNECTED or CLOSED shows DISCONNECTING at once.
     */
    private fun beginCloseBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    >? = operationCoordinator.beginCancellation {
        if (!closeStarted.compareAndSet(false, true)) {
            return@beginCancellation null
        }
        val hadAutoConnectSession =
            lastAutoConnect && hasReachedReady.get()
        lastAutoConnect = false
        if (
            stateStore.current.connectionState != BleConnectionState.DISCONNECTED &&
            stateStore.current.connectionState != BleConnectionState.CLOSED
        ) {
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.DISCONNECTING,
                )
            }
        }
        NordicOperationCoordinator.CancellationPlan(
            context = ConnectionCancellationContext(
                hadAutoConnectSession = hadAutoConnectSession,
            )
        )
    }

    /**
     * With no expected connection generation there is no check, and both generations must then
     * match. For example, expecting 4/2 while the snapshot holds 5/2 after a reconnect fails as a
     * retryable CANCELLED with both pairs in the details. An expected connection generation
     * without a service generation throws from checkNotNull.
     */
    internal fun generationAdmissionFailure(
        options: BleOperationOptions,
        operation: NordicBleOperation
    ): BleResult.Failure? {
        val expectedGeneration = options.expectedConnectionGeneration ?: return null
        val expectedServiceGeneration = checkNotNull(options.expectedServiceGeneration).toLong()
        val current = stateStore.current
        if (
            current.connectionGeneration == expectedGeneration &&
            current.serviceGeneration == expectedServiceGeneration
        ) {
            return null
        }
        return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.CANCELLED,
                operation = operation,
                identityAddress = identity.address,
                diagnosticMessage =
                    "The GATT generation changed before the operation reached the device.",
                isRetryable = true,
                details = mapOf(
                    "expected_connection_generation" to expectedGeneration.toString(),
                    "current_connection_generation" to current.connectionGeneration.toString(),
                    "expected_service_generation" to expectedServiceGeneration.toString(),
                    "current_service_generation" to current.serviceGeneration.toString(),
                )
            )
        )
    }

    /**
     * Returns null when the operation may proceed, or a CANCELLED failure when the subscription
     * registry's services were invalidated past the caller's expected service generation.
     */
    private fun registryMutationAdmissionFailure(
        options: BleOperationOptions,
        operation: NordicBleOperation,
        characteristic: BluetoothGattCharacteristic,
    ): BleResult.Failure? {
        // Unlike generationAdmissionFailure, it reads the subscription coordinator's counter
        // rather than the snapshot, and it ignores the connection generation.
        val expectedServiceGeneration = options.expectedServiceGeneration ?: return null
        val currentServiceGeneration = subscriptionCoordinator.currentServiceGeneration
        if (currentServiceGeneration == expectedServiceGeneration) return null
        return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.CANCELLED,
                operation = operation,
                identityAddress = identity.address,
                diagnosticMessage = "Services changed before the operation reached the device.",
                isRetryable = true,
                details = mapOf(
                    "characteristic_uuid" to characteristic.uuid.toString(),
                    "expected_service_generation" to expectedServiceGeneration.toString(),
                    "current_service_generation" to currentServiceGeneration.toString(),
                )
            )
        )
    }

    /**
     * Fails in order: not ready, service missing, characteristic missing. Only the last case logs
     * a warning. That warning lists the service's discovered characteristic UUIDs sorted by their
     * string form, and the failure details carry the same list.
     */
    internal fun resolveCharacteristic(
        characteristic: BleCharacteristic,
        operation: NordicBleOperation
    ): BleResult<BluetoothGattCharacteristic> {
        if (!manager.isReady()) {
            return BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.NOT_CONNECTED,
                    operation = operation,
                    identityAddress = identity.address,
                    diagnosticMessage = "The wearable is not ready for characteristic operations.",
                )
            )
        }
        if (!manager.hasService(characteristic.serviceUuid)) {
            return BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.SERVICE_NOT_FOUND,
                    operation = operation,
                    identityAddress = identity.address,
                    diagnosticMessage = "The requested GATT service was not discovered.",
                )
            )
        }
        manager.findCharacteristic(characteristic)?.let {
            return BleResult.Success(it)
        }

        val discoveredUuids = manager.discoveredCharacteristicUuidsSnapshot(
            characteristic.serviceUuid
        ).sortedBy { it.toString() }
        val discoveredSummary =
            discoveredUuids.joinToString(separator = ",") { it.toString() }
        emitLog(
            BleLogEvent(
                level = BleLogLevel.WARNING,
                source = "nordic_ble",
                event = "characteristic_not_discovered",
                identityAddress = identity.address,
                attributes = mapOf(
                    "operation" to operation.eventName,
                    "service_uuid" to characteristic.serviceUuid.toString(),
                    "requested_characteristic_uuid" to
                        characteristic.characteristicUuid.toString(),
                    "discovered_characteristic_uuids" to discoveredSummary,
                )
            )
        )

        return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.CHARACTERISTIC_NOT_FOUND,
                operation = operation,
                identityAddress = identity.address,
                diagnosticMessage = "The requested GATT characteristic was not discovered.",
                details = mapOf(
                    "service_uuid" to characteristic.serviceUuid.toString(),
                    "requested_characteristic_uuid" to
                        characteristic.characteristicUuid.toString(),
                    "discovered_characteristic_uuids" to discoveredSummary,
                )
            )
        )
    }

    private fun BleConnectionPriority.toAndroidPriority(): Int = when (this) {
        BleConnectionPriority.BALANCED -> BluetoothGatt.CONNECTION_PRIORITY_BALANCED
        BleConnectionPriority.HIGH -> BluetoothGatt.CONNECTION_PRIORITY_HIGH
        BleConnectionPriority.LOW_POWER -> BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
    }

    /**
     * Bounds are inclusive: 23 and 517 pass, while 22 or 600 fail with OPERATION_FAILED. The
     * failure is tagged REQUEST_MTU even when it comes from connect.
     */
    private fun invalidMtuFailure(mtu: Int): BleResult.Failure? {
        if (mtu in 23..517) return null
        return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.OPERATION_FAILED,
                operation = NordicBleOperation.REQUEST_MTU,
                identityAddress = identity.address,
                diagnosticMessage = "Requested ATT MTU must be between 23 and 517 bytes.",
                details = mapOf("requested_mtu" to mtu.toString()),
            )
        )
    }

    /**
     * Failures also become the snapshot's lastFailure. Successes only log, leaving any earlier
     * failure in place.
     */
    internal fun recordResult(operation: NordicBleOperation, result: BleResult<*>) {
        when (result) {
            is BleResult.Success -> logOperationCompleted(operation)
            is BleResult.Failure -> {
                stateStore.update { it.copy(lastFailure = result.failure) }
                logOperationFailed(operation, result.failure)
            }
        }
    }

    internal fun logOperationStarted(operation: NordicBleOperation) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.DEBUG,
                source = "nordic_ble",
                event = "operation_started",
                identityAddress = identity.address,
                attributes = mapOf("operation" to operation.eventName)
            )
        )
    }

    private fun logOperationCompleted(operation: NordicBleOperation) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.DEBUG,
                source = "nordic_ble",
                event = "operation_completed",
                identityAddress = identity.address,
                attributes = mapOf("operation" to operation.eventName)
            )
        )
    }

    internal fun logRetry(operation: NordicBleOperation, retryIndex: Int) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.INFO,
                source = "nordic_ble",
                event = "operation_retry",
                identityAddress = identity.address,
                attributes = mapOf(
                    "operation" to operation.eventName,
                    "retry_index" to retryIndex.toString()
                )
            )
        )
    }

    private fun logOperationFailed(operation: NordicBleOperation, failure: BleFailure) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.ERROR,
                source = "nordic_ble",
                event = "operation_failed",
                identityAddress = identity.address,
                attributes = buildMap {
                    put("operation", operation.eventName)
                    put("failure_code", failure.code.name)
                    failure.platformStatus?.let { put("platform_status", it.toString()) }
                }
            )
        )
    }

    private fun emitLog(event: BleLogEvent) {
        try {
            // Every log call in this class passes through here, so a throwing logger never
            // interrupts an operation or a callback.
            eventLogger.log(event)
        } catch (ignored: Throwable) {
            // Logger failures are ignored.
        }
    }

    /**
     * The order is: end the generation, clear tokens and options, release the coordinator, cancel
     * background setup, then dispose. The finally block always clears subscriptions, marks
     * released, publishes CLOSED with any failure and the last generations, and calls onReleased,
     * ignoring any error it throws. Logging the close result comes last.
     */
    private fun releaseManager(previousResult: BleResult<Unit>): BleResult<Unit> {
        var result = previousResult
        markPhysicalConnectionEnded()
        invalidateReadySession(clearConnectionOptions = true)
        autoReconnectInProgress.set(false)
        operationCoordinator.release()
        readySetupScope.cancel()
        try {
            manager.dispose()
        } catch (throwable: Throwable) {
            // A dispose failure is folded into the close result instead of being thrown.
            result = when (previousResult) {
                is BleResult.Success -> BleResult.Failure(
                    NordicBleFailureMapper.fromThrowable(
                        throwable,
                        NordicBleOperation.CLOSE,
                        identity.address,
                    )
                )
                is BleResult.Failure -> BleResult.Failure(
                    previousResult.failure.copy(
                        details = previousResult.failure.details + mapOf(
                            "release_exception" to throwable::class.java.simpleName
                        )
                    )
                )
            }
        } finally {
            subscriptionCoordinator.clear()
            released.set(true)
            stateStore.publishClosed(
                (result as? BleResult.Failure)?.failure,
                connectionGeneration.get(),
                subscriptionCoordinator.currentServiceGeneration,
            )
            try {
                onReleased(this)
            } catch (ignored: Throwable) {
                // Release listener failures are ignored.
            }
        }
        recordCloseResult(result)
        return result
    }

    private fun recordCloseResult(result: BleResult<Unit>) {
        when (result) {
            is BleResult.Success -> logOperationCompleted(NordicBleOperation.CLOSE)
            is BleResult.Failure -> logOperationFailed(NordicBleOperation.CLOSE, result.failure)
        }
    }

    /**
     * Identifies one setup attempt. The token ties it to one ready event, and the epoch ties it to
     * the admission state when it was issued; both must still match for the setup to publish.
     */
    private data class ReadySessionAdmission(
        val token: Long,
        val admissionEpoch: Long,
    )

    /**
     * shouldDisconnectSession defaults to hadAutoConnectSession. Only
     * beginConnectCancellationBarrier sets it separately.
     */
    internal data class ConnectionCancellationContext(
        val hadAutoConnectSession: Boolean,
        val shouldDisconnectSession: Boolean = hadAutoConnectSession
    )

    private companion object {
        const val BOND_STATE_POLL_INTERVAL_MILLIS = 50L
        const val CLOSE_TIMEOUT_MILLIS = 10000L
        const val LOG_SOURCE = "nordic_ble"
        const val MAXIMUM_ATT_MTU = 517
        const val MINIMUM_ATT_MTU = 23
        const val UNKNOWN_MTU = -1
    }
}
