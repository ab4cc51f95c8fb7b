package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleBondState
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow

internal class NordicBleConnection(
    private val scope: CoroutineScope,
    private val identity: WearableIdentity,
    private val manager: NordicPeripheralClient,
    private val bondStore: BondStore,
    private val mapper: NordicBleMapper,
    private val acceptPairingStart: () -> Boolean,
    private val managerFactory: suspend (Boolean) -> NordicPeripheralClient = { manager },
    private val operationTimeouts: NordicBleOperationTimeouts = NordicBleOperationTimeouts()
) : BleConnection, NordicPeripheralClient.Listener {
    private val stateStore = NordicBleStateStore(
        BleConnectionSnapshot(connectionState = BleConnectionState.CONNECTING)
    )
    private val closeStarted = AtomicBoolean(false)
    private val connectionGeneration = AtomicLong(0L)
    private var physicalConnectionGenerationActive = false
    private val operationCoordinator = NordicOperationCoordinator(
        identity.address,
        onCancellationSettled = { lease ->
            if (closeStarted.get()) {
                manager.closeCancellationAdapters()
            } else {
                // The lease payload must be a ConnectionCancellationContext, or this cast throws.
                // Adapters whose keys are in that snapshot are kept open.
                manager.closeCancellationAdapters(exceptKeys = (lease.payload as ConnectionCancellationContext).adapterKeySnapshot)
            }
        }
    )
    private val subscriptionCoordinator = NordicSubscriptionCoordinator(
        stateStore = stateStore,
        manager = manager,
        connectionGeneration = connectionGeneration,
        effectiveCapabilitiesProvider = { effectiveCapabilitiesLocked() },
        capabilityScopeProvider = { subscriptionCapabilityScopeLocked() },
        currentPhysicalConnectionScopeProvider = { physicalConnectionGenerationActive },
        operationCoordinator = operationCoordinator
    )
    private val hasReachedReady = AtomicBoolean(false)
    private val autoReconnectInProgress = AtomicBoolean(false)
    private val bluetoothDisabled = AtomicBoolean(false)
    private val closeCompletion = CompletableDeferred<BleResult<Unit>>()
    private val readySetupScope: CoroutineScope = scope
    @Volatile
    private var lastAutoConnect: Boolean = false
    private var configuredReadySessionToken: Long? = null
    private var currentReadySessionToken: Long? = null

    val state: StateFlow<BleConnectionSnapshot> = stateStore.stateFlow

    override suspend fun close(): BleResult<Unit> {
        // Only the first caller gets a close context. Later callers wait for the result the first
        // one publishes in the finally block.
        val context = beginCloseBarrier() ?: return closeCompletion.await()
        var cancellation: CancellationException? = null
        var closeResult: BleResult<Unit> = BleResult.Success(Unit)
        // The manager is released and the close lease finished on every path, even on cancellation.
        try {
            closeResult = try {
                try {
                    operationCoordinator.cancelCaptured(context)
                } catch (throwable: Throwable) {
                    // Settling is awaited even when cancelCaptured throws, so the captured
                    // operations have settled before the error propagates.
                    operationCoordinator.awaitCancellationSettle(context)
                    throw throwable
                }
                operationCoordinator.awaitCancellationSettle(context)
                // The exclusive close step is bounded at 10 000 ms. If it does not finish in time,
                // the result becomes a CLOSE timeout failure.
                withTimeoutOrNull(10_000L) {
                    operationCoordinator.withExclusiveLock(operation = {
                        closeUnderExclusiveLock(context.payload, this@NordicBleConnection)
                    })
                } ?: BleResult.Failure(
                    NordicBleFailureMapper
                        .timeout(NordicBleOperation.CLOSE, identity.address)
                )
            } catch (error: CancellationException) {
                // The cancellation is held back and rethrown only after the manager is released
                // and waiting callers are completed. Until then they see a CANCELLED close
                // failure.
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
                closeResult = releaseManager(closeResult)
            } finally {
                operationCoordinator.finishCancellation(context)
                // Completing a CompletableDeferred again has no effect, so waiters only ever see
                // this first close's result.
                closeCompletion.complete(closeResult)
            }
        }
        // Rethrowing here, after closeCompletion is completed, keeps concurrent close callers from
        // waiting forever.
        cancellation?.let { throw it }
        return closeResult
    }

    override fun onDeviceConnecting() {
        // Callbacks that arrive after close has begun are dropped so they cannot overwrite the
        // closing state.
        if (closeStarted.get()) return
        bluetoothDisabled.set(false)
        operationCoordinator.linearize {
            // A physical connection whose current ready session is already configured is left as
            // is. A repeated connecting event then does not pull a ready link back to CONNECTING.
            if (
                physicalConnectionGenerationActive &&
                currentReadySessionToken == configuredReadySessionToken &&
                currentReadySessionToken != null
            ) {
                return@linearize
            }
            // RECONNECTING is shown only when a ready state was reached before and the last
            // connect used autoConnect.
            val reconnecting = hasReachedReady.get() && lastAutoConnect
            val nextState = if (reconnecting) {
                BleConnectionState.RECONNECTING
            } else {
                BleConnectionState.CONNECTING
            }
            stateStore.update { current ->
                current.copy(
                    connectionState = nextState,
                    lastFailure = null,
                    verifiedFeatureIds = emptySet()
                )
            }
        }
    }

    override fun onDeviceConnected() {
        if (closeStarted.get()) return
        operationCoordinator.linearize {
            val generation = ensureConnectionGenerationLocked()
            // The generation is still ensured first, but a configured ready session keeps its
            // state.
            if (
                currentReadySessionToken == configuredReadySessionToken &&
                currentReadySessionToken != null
            ) {
                return@linearize
            }
            stateStore.update { current ->
                current.copy(
                    connectionState = BleConnectionState.DISCOVERING_SERVICES,
                    activeOperation = null,
                    connectionGeneration = generation,
                    subscriptionGeneration = subscriptionCoordinator.currentServiceGeneration,
                    verifiedFeatureIds = emptySet()
                )
            }
        }
    }

    override fun onDeviceFailedToConnect(reason: Int) {
        if (closeStarted.get()) return
        // The Bluetooth-disabled check is read before the physical connection is marked ended.
        val retainAutoConnect = shouldRetainAutoReconnectAfterBluetoothDisabled()
        markPhysicalConnectionEnded()
        // Connection options survive while auto-reconnect is kept or another connect is still
        // pending.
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
                activeOperation = null,
                lastFailure = failure,
                connectionGeneration = connectionGeneration.get(),
                subscriptionGeneration = subscriptionCoordinator.currentServiceGeneration,
                verifiedFeatureIds = emptySet()
            )
        }
    }

    override fun onDeviceReady() {
        val readySession = beginReadySession() ?: return
        // Setup runs in a coroutine so the callback returns at once. A null ready session means
        // there is nothing to configure.
        readySetupScope.launch {
            configureReadySessionAfterObserver(readySession)
        }
    }

    override fun onDeviceDisconnecting() {
        if (closeStarted.get()) return
        operationCoordinator.linearize {
            // A disconnecting event with no active physical generation is ignored.
            if (!physicalConnectionGenerationActive) return@linearize
            stateStore.update { current ->
                current.copy(
                    connectionState = BleConnectionState.DISCONNECTING,
                    verifiedFeatureIds = emptySet()
                )
            }
        }
    }

    override fun onDeviceDisconnected(reason: Int) {
        if (closeStarted.get()) return
        markPhysicalConnectionEnded()
        // Readiness is read before it may be reset below, since it decides both reconnect policy
        // and how the reason is mapped.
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
        // Bluetooth being disabled takes priority over the mapped reason. During auto-reconnect
        // the failure is marked recoverable, and a null mapped failure keeps the previous one.
        val failure = when {
            shouldRetainAutoReconnectAfterBluetoothDisabled() -> bluetoothDisabledFailure()
            shouldAutoReconnect -> rawFailure?.copy(recoverable = true)
            else -> rawFailure
        }
        stateStore.update { current ->
            current.copy(
                connectionState = if (shouldAutoReconnect) {
                    BleConnectionState.RECONNECTING
                } else {
                    BleConnectionState.DISCONNECTED
                },
                activeOperation = null,
                lastFailure = failure ?: current.lastFailure,
                connectionGeneration = connectionGeneration.get(),
                subscriptionGeneration = subscriptionCoordinator.currentServiceGeneration,
                verifiedFeatureIds = emptySet()
            )
        }
    }

    override fun onBondingRequired() {
        if (closeStarted.get()) return
        stateStore.update { it.copy(bondState = BleBondState.BONDING) }
    }

    override fun onBonded() {
        if (closeStarted.get()) return
        // A completed bond also clears the last failure.
        stateStore.update { it.copy(bondState = BleBondState.BONDED, lastFailure = null) }
    }
}
