package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.Request

internal class NordicBleConnection(
    override val identity: WearableIdentity,
    internal val manager: NordicPeripheralClient,
    internal val stateStore: NordicBleStateStore,
    internal val operationCoordinator: NordicOperationCoordinator,
    internal val subscriptionCoordinator: NordicSubscriptionCoordinator,
    private val closeStarted: AtomicBoolean,
    internal val hasReachedReady: AtomicBoolean,
    internal val autoReconnectInProgress: AtomicBoolean,
    private val connectionGeneration: AtomicLong,
    private val readySetupScope: CoroutineScope,
) : BleConnection, NordicPeripheralClient.Listener {
    private var activeConnectionOptions: BleConnectionOptions? = null
    private var currentReadySessionToken: Long? = null
    private var nextReadySessionToken: Long = 0
    private var attemptedReadySessionToken: Long? = null
    private var configuredReadySessionToken: Long? = null
    private var physicalConnectionGenerationActive = false
    @Volatile internal var lastAutoConnect = false
    private val bluetoothDisabled = AtomicBoolean(false)

    internal suspend fun executeAlreadySerializedRequest(
        operation: NordicBleOperation,
        options: BleOperationOptions,
        requestFactory: () -> Request,
    ): BleResult<Unit> = operationCoordinator.executeWithRetries(options.retryPolicy, operation) {
        // The request is built inside the retried block, so every run of the block gets a fresh
        // Request.
        operationCoordinator.awaitRequest(requestFactory(), operation, options.timeoutMillis)
    }

    private fun shouldRetainAutoReconnectAfterBluetoothDisabled(
        failure: BleFailure? = null,
    ): Boolean = NordicBleLifecyclePolicy.shouldRetainAutoReconnectAfterBluetoothDisabled(
        autoConnect = lastAutoConnect,
        hasReachedReady = hasReachedReady.get(),
        bluetoothDisabled = bluetoothDisabled.get() ||
            failure?.code == BleFailureCode.BLUETOOTH_DISABLED,
    )

    private fun normalizeBluetoothDisabledFailure(
        failure: BleResult.Failure,
    ): BleResult.Failure {
        // Only when the policy keeps auto-reconnect alive is the failure rewritten as a
        // recoverable BLUETOOTH_DISABLED on CONNECT. Otherwise it passes through unchanged.
        return if (shouldRetainAutoReconnectAfterBluetoothDisabled(failure.failure)) {
            BleResult.Failure(
                bluetoothDisabledFailure(failure.failure),
            )
        } else {
            failure
        }
    }

    private fun bluetoothDisabledFailure(
        previous: BleFailure? = null,
    ): BleFailure {
        // The other fields of the previous failure are kept. Code, message, operation, address and
        // recoverable are always overwritten.
        return (previous ?: BleFailure(
            code = BleFailureCode.BLUETOOTH_DISABLED,
            operation = NordicBleOperation.CONNECT.eventName,
            address = identity.address,
        )).copy(
            code = BleFailureCode.BLUETOOTH_DISABLED,
            message = "Bluetooth became unavailable; the retained wearable " +
                "session will retry when it returns.",
            operation = NordicBleOperation.CONNECT.eventName,
            address = identity.address,
            recoverable = true,
        )
    }

    private fun finalizeFailedConnectIfDisconnected(
        failure: BleFailure? = null,
    ) {
        // Nothing is done if the link is ready again or close has begun.
        if (manager.isReady || closeStarted.get()) return
        // After an auto-connect session has reached READY, a drop only moves to RECONNECTING and
        // keeps the options, tokens and generation, so the link can come back without a new
        // connect call.
        if (lastAutoConnect && hasReachedReady.get()) {
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.RECONNECTING,
                    negotiatedMtu = null,
                    serviceUuids = emptySet(),
                    lastFailure = failure ?: it.lastFailure,
                )
            }
            return
        }
        // The physical link is marked ended first, so the next beginReadySession starts a new
        // connection generation rather than reusing this one.
        markPhysicalConnectionEnded()
        invalidateReadySession(clearConnectionOptions = true)
        hasReachedReady.set(false)
        autoReconnectInProgress.set(false)
        lastAutoConnect = false
        stateStore.update {
            it.copy(
                connectionState = BleConnectionState.DISCONNECTED,
                negotiatedMtu = null,
                serviceUuids = emptySet(),
            )
        }
    }

    private fun activateConnectionOptions(
        admissionEpoch: Long,
        options: BleConnectionOptions,
    ): BleConnectionOptions? = operationCoordinator.linearize { state ->
        if (admissionEpoch != state.admissionEpoch || state.activeOperationCancellationRequested) {
            return@linearize null
        }
        val normalized = NordicBleLifecyclePolicy.effectiveConnectionOptions(
            requested = options,
            previous = activeConnectionOptions,
            preserveCurrentSettings = hasReachedReady.get(),
        )
        // Only a session that has never reached READY counts as a new epoch and drops any
        // auto-reconnect in progress.
        val newEpoch = !hasReachedReady.get()
        if (newEpoch) {
            autoReconnectInProgress.set(false)
        }
        activeConnectionOptions = normalized
        // Clearing both tokens lets ready setup run again under the new options for the current
        // session.
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        lastAutoConnect = normalized.autoConnect
        normalized
    }

    private fun retainRequestedMtu(mtu: Int) = operationCoordinator.linearize {
        activeConnectionOptions = activeConnectionOptions?.copy(requestedMtu = mtu)
    }

    private fun retainConnectionPriority(priority: BleConnectionPriority) = operationCoordinator.linearize {
        activeConnectionOptions = activeConnectionOptions?.copy(connectionPriority = priority)
    }

    private fun beginReadySession(): ReadySessionAdmission? = operationCoordinator.linearize { state ->
        if (closeStarted.get() || activeConnectionOptions == null || !manager.isReady) return@linearize null
        val currentGeneration = ensureConnectionGenerationLocked()
        lastAutoConnect = checkNotNull(activeConnectionOptions).autoConnect
        // Tokens start at 1 and only grow, because invalidation never resets
        // nextReadySessionToken. An admission from an earlier session can never match a later one.
        val token = nextReadySessionToken + 1
        nextReadySessionToken = token
        currentReadySessionToken = token
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        hasReachedReady.set(true)
        val lifecycleState = stateStore.current.connectionState
        // Only states on the connect path are moved to DISCOVERING_SERVICES. From any other state
        // the session stays in that state, and isReadySessionCurrentLocked then rejects it.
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
                    serviceUuids = emptySet(),
                )
            }
        }
        ReadySessionAdmission(token, state.admissionEpoch)
    }

    private fun ensureConnectionGenerationLocked(): Long {
        // The generation advances once per physical link, not once per ready session. For example,
        // from 4 the first session gets 5, a second session on the same link still gets 5, and
        // after markPhysicalConnectionEnded the next gets 6.
        if (!physicalConnectionGenerationActive) {
            connectionGeneration.incrementAndGet()
            physicalConnectionGenerationActive = true
        }
        return connectionGeneration.get()
    }

    internal fun markPhysicalConnectionEnded() = operationCoordinator.linearize {
        physicalConnectionGenerationActive = false
    }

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

    private fun isReadySessionCurrentLocked(
        readySession: ReadySessionAdmission,
        state: NordicOperationCoordinator.Snapshot,
    ): Boolean {
        // A session is current only while its token and epoch still match, no cancellation is
        // pending, the link is ready, and the state is DISCOVERING_SERVICES or READY.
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

    private fun publishReadySession(
        readySession: ReadySessionAdmission,
    ): Boolean {
        // The service snapshot is taken outside the linearized block. An empty set never publishes
        // READY.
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
                    serviceUuids = services,
                    lastFailure = null,
                )
            }
            true
        }
    }

    private fun staleReadySessionSuccess(): BleResult<Unit> = BleResult.Success(Unit)

    private fun staleReadySessionResult(
        readySession: ReadySessionAdmission,
        observerDriven: Boolean,
    ): BleResult<Unit> = if (observerDriven) {
        staleReadySessionSuccess()
    } else {
        val admissionState = operationCoordinator.linearize { state -> state }
        // Cancellation within the same admission epoch maps to the cancelled CONNECT result. Any
        // other staleness, such as a generation change, becomes a recoverable NOT_CONNECTED.
        if (
            NordicBleLifecyclePolicy.isConnectAdmissionCancelled(
                cancellationRequested = admissionState.activeOperationCancellationRequested,
                admissionEpochUnchanged =
                    admissionState.admissionEpoch == readySession.admissionEpoch,
            )
        ) {
            operationCoordinator.cancelledFailure(NordicBleOperation.CONNECT)
        } else {
            BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.NOT_CONNECTED,
                    operation = NordicBleOperation.CONFIGURE_READY_SESSION,
                    address = identity.address,
                    message = "The connection generation changed before READY setup completed.",
                    recoverable = true,
                ),
            )
        }
    }

    internal fun invalidateReadySession(clearConnectionOptions: Boolean) {
        if (clearConnectionOptions) {
            // Dropping the options goes through the variant that first releases connect session
            // ownership. A token-only reset uses plain linearize.
            operationCoordinator.linearizeAfterReleasingConnectSessionOwnership {
                invalidateReadySessionLocked(clearConnectionOptions = true)
            }
        } else {
            operationCoordinator.linearize {
                invalidateReadySessionLocked(clearConnectionOptions = false)
            }
        }
    }

    private fun invalidateReadySessionLocked(clearConnectionOptions: Boolean) {
        currentReadySessionToken = null
        attemptedReadySessionToken = null
        configuredReadySessionToken = null
        if (clearConnectionOptions) {
            activeConnectionOptions = null
        }
    }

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
            // Clearing the attempt lets this token be claimed again after an earlier try. Reaching
            // READY is still blocked by configuredReadySessionToken being checked above.
            attemptedReadySessionToken = null
            ReadySessionAdmission(token, state.admissionEpoch)
        } ?: return
        readySetupScope.launch {
            configureReadySessionAfterObserver(readySession)
        }
    }

}
