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

internal class NordicBleConnection internal constructor(
    private val identity: WearableIdentity,
    internal val manager: NordicPeripheralClient,
    initialBondState: BleBondState,
    private val eventLogger: BleEventLogger,
    private val onReleased: (NordicBleConnection) -> Unit,
) : BleConnection, NordicPeripheralClient.Listener {
    internal val stateStore = NordicBleStateStore(initialBondState)
    override val state: StateFlow<BleConnectionSnapshot> = stateStore.state

    private val closeStarted = AtomicBoolean(false)
    private val connectionGeneration = AtomicLong(0)
    private val eventSequence = AtomicLong(0)
    internal val operationCoordinator = NordicOperationCoordinator(
        identityAddress = identity.address,
        isClosed = { closeStarted.get() },
        isReady = manager::isReady,
        onOperationEvent = ::logOperationEvent,
        onOperationTimeout = ::handleOperationTimeout,
        onOperationFailure = ::handleOperationFailure,
    )
    internal val subscriptionCoordinator = NordicSubscriptionCoordinator(
        manager = manager,
        address = identity.address,
        currentGeneration = { connectionGeneration.get() },
        nextEventSequence = { eventSequence.incrementAndGet() },
        onFailure = ::handleSubscriptionFailure,
        ensureOperationOpen = ::ensureOpen,
    )
    override val notifications: Flow<BleNotification> = subscriptionCoordinator.notifications
    private val released = AtomicBoolean(false)
    internal val hasReachedReady = AtomicBoolean(false)
    @Volatile internal var lastAutoConnect = false
    internal val autoReconnectInProgress = AtomicBoolean(false)
    private val bluetoothDisabled = AtomicBoolean(false)
    private var configuredReadySessionToken: Long? = null
    private var nextReadySessionToken = 0L
    private var currentReadySessionToken: Long? = null
    private var attemptedReadySessionToken: Long? = null
    private var activeConnectionOptions: BleConnectionOptions? = null
    private var physicalConnectionGenerationActive = false
    private val closeCompletion = CompletableDeferred<BleResult<Unit>>()
    /**
     * SupervisorJob keeps one failed ready-setup job from cancelling the others.
     */
    private val readySetupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val isClosed: Boolean
        get() = closeStarted.get()

    val isReleased: Boolean
        get() = released.get()

    val identityAddress: String
        get() = identity.address

    /**
     * The listener is attached only after every field above is initialized, because callbacks may
     * arrive at once.
     */
    init {
        manager.attachListener(this)
    }

    private fun handleBluetoothDisabled() {
        bluetoothDisabled.set(true)
    }

    private fun handleBluetoothEnabled() {
        // Re-enabling only matters after a disable was seen, and never once close has started.
        if (!bluetoothDisabled.get() || closeStarted.get()) return
        // Linearized so that reading the current state and writing the next one cannot interleave
        // with a queued connect or disconnect.
        operationCoordinator.linearize {
            val hasRetainedNativeAutoConnect = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
                requestedAutoConnect = lastAutoConnect,
                hasReachedReady = hasReachedReady.get(),
            )
            val current = stateStore.current
            val nextState = NordicBleLifecyclePolicy.stateAfterBluetoothEnabled(
                currentState = current.connectionState,
                hasRetainedNativeAutoConnect = hasRetainedNativeAutoConnect,
                hasActiveConnectionSession = manager.hasActiveConnectionSession(),
            )
            // The snapshot is rewritten only when the policy picks a new state. The outage stays
            // recorded as the failure, and services and notifications are cleared because the old
            // GATT session is gone.
            if (nextState != current.connectionState) {
                stateStore.update {
                    it.copy(
                        connectionState = nextState,
                        discoveredServices = null,
                        failure = bluetoothDisabledFailure(),
                        enabledNotifications = emptySet(),
                    )
                }
            }
        }
    }

    internal fun onBluetoothStateChanged(enabled: Boolean) {
        if (enabled) {
            handleBluetoothEnabled()
        } else {
            handleBluetoothDisabled()
        }
    }

    override suspend fun connect(options: BleConnectionOptions): BleResult<Unit> {
        if (closeStarted.get()) return operationCoordinator.closedFailure(NordicBleOperation.CONNECT)
        // An out-of-range MTU is rejected before any connect intent is registered, so nothing has
        // to be unregistered.
        options.requestedMtu?.let { requestedMtu ->
            invalidMtuFailure(requestedMtu)?.let { return it }
        }
        // A null admission means the coordinator refused the intent, which is reported as closed.
        val admission = operationCoordinator.registerConnectIntent()
            ?: return operationCoordinator.closedFailure(NordicBleOperation.CONNECT)
        try {
            return operationCoordinator.execute(NordicBleOperation.CONNECT, admission.admissionEpoch) {
                // If options cannot be activated for this admission epoch, the connect is reported
                // as cancelled rather than failed.
                val activeOptions = activateConnectionOptions(admission.admissionEpoch, options)
                    ?: return@execute operationCoordinator.cancelledFailure(NordicBleOperation.CONNECT)
                // When the link is already ready, the physical connect is skipped and only the
                // ready session is reconfigured.
                if (manager.isReady()) {
                    stateStore.update {
                        it.copy(
                            connectionState = BleConnectionState.DISCOVERING_SERVICES,
                            discoveredServices = null,
                            enabledNotifications = emptySet(),
                        )
                    }
                    return@execute configureLatestReadySession(admission.admissionEpoch)
                }
                // Only the intent that owns the session may start a physical connect. A losing
                // caller gets a cancelled result.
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
                        discoveredServices = null,
                        failure = null,
                        enabledNotifications = emptySet(),
                    )
                }
                // With exponential backoff the coordinator drives the retries, so native retries
                // are turned off to avoid stacking both.
                val connectResult = if (activeOptions.retryPolicy.exponentialBackoff) {
                    operationCoordinator.executeWithRetries(activeOptions.retryPolicy, NordicBleOperation.CONNECT) {
                        performConnectAttempt(activeOptions, useNativeRetries = false)
                    }
                } else {
                    performConnectAttempt(activeOptions, useNativeRetries = true)
                }
                if (connectResult is BleResult.Failure) {
                    // Failures are normalized for a Bluetooth outage, then the state is finalized
                    // only if the link actually dropped.
                    val failure = normalizeBluetoothDisabledFailure(connectResult)
                    finalizeFailedConnectIfDisconnected(failure.failure)
                    return@execute failure
                }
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
            // The intent is unregistered on every exit, including failure and cancellation.
            operationCoordinator.unregisterConnectIntent(admission.token)
        }
    }

    private companion object {
        const val BOND_STATE_POLL_INTERVAL_MILLIS = 50L
        const val CLOSE_TIMEOUT_MILLIS = 10000L
        const val LOG_SOURCE = "nordic_ble"
        /**
         * Together with MINIMUM_ATT_MTU this bounds requestedMtu to 23..517 bytes.
         */
        const val MAXIMUM_ATT_MTU = 517
        const val MINIMUM_ATT_MTU = 23
        const val UNKNOWN_MTU = -1
    }
}
