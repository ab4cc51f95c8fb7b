package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleReadSnapshot
import com.fendebex.bluetooth.transport.BleResult
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.data.Data

class NordicBleConnection : BleConnection, NordicPeripheralClient.Listener {
    private var currentReadySessionToken: Long? = null
    private val closeStarted = AtomicBoolean(false)
    private val closeCompletion = CompletableDeferred<BleResult<Unit>>()
    private val eventSequence = AtomicLong(0)

    internal lateinit var stateStore: NordicBleStateStore
    internal lateinit var manager: NordicPeripheralClient
    internal lateinit var operationCoordinator: NordicOperationCoordinator
    internal val hasReachedReady = AtomicBoolean(false)
    internal val autoReconnectInProgress = AtomicBoolean(false)
    @Volatile
    internal var lastAutoConnect: Boolean = false

    private suspend fun terminateFailedReadySession(
        readySession: ReadySessionAdmission,
        options: BleConnectionOptions,
        setupFailure: BleResult.Failure,
    ): BleResult<Unit> {
        // The currency check and the DISCONNECTING update run as one linearized step. A session
        // that was superseded or closed meanwhile is left untouched.
        val current = operationCoordinator.linearize { operationSnapshot ->
            val current = isReadySessionCurrentLocked(readySession, operationSnapshot)
            if (!current) return@linearize false
            lastAutoConnect = false
            autoReconnectInProgress.set(false)
            stateStore.update { loopState ->
                loopState.copy(
                    state = BleConnectionState.DISCONNECTING,
                    failure = setupFailure.failure,
                    operations = emptySet(),
                )
            }
            true
        }
        // A stale session gets a success result, not the setup failure, because its failure no
        // longer describes the live connection.
        if (!current) return staleReadySessionSuccess()
        return when (
            val disconnect = operationCoordinator.awaitRequest(
                manager.newDisconnectRequest(options.timeoutMillis),
                NordicBleOperation.CONFIGURE_READY_SESSION,
                options.timeoutMillis,
            )
        ) {
            is BleResult.Success -> {
                // Teardown runs before DISCONNECTED is published, so observers of that state never
                // see a live session token.
                markPhysicalConnectionEnded()
                invalidateReadySession(clearConnectionOptions = true)
                hasReachedReady.set(false)
                autoReconnectInProgress.set(false)
                stateStore.update { loopState ->
                    loopState.copy(
                        state = BleConnectionState.DISCONNECTED,
                        mtu = null,
                        failure = setupFailure.failure,
                        operations = emptySet(),
                    )
                }
                // The caller gets the setup failure even though the disconnect succeeded.
                setupFailure
            }
            is BleResult.Failure -> {
                // A failed disconnect only escalates to a close while this ready session is still current.
                val currentAfterDisconnect = operationCoordinator.linearize {
                    currentReadySessionToken == readySession.token && !closeStarted.get()
                }
                if (!currentAfterDisconnect) return setupFailure
                // Keeps the original setup failure and adds the disconnect's code and status to
                // its details. On a key clash, Kotlin map plus keeps the right-hand value.
                val cleanupFailure = BleResult.Failure(
                    setupFailure.failure.copy(
                        details = setupFailure.failure.details +
                            mapOf(
                                "disconnect_cleanup_code" to disconnect.failure.code.name,
                                "disconnect_cleanup_status" to disconnect.failure.platformStatus.toString(),
                            ),
                    ),
                )
                // Close is the fallback when a disconnect fails, so the link is not left
                // half-configured.
                closeAfterReadySetupFailure(cleanupFailure)
                cleanupFailure
            }
        }
    }

    private fun closeAfterReadySetupFailure(failure: BleResult.Failure) {
        val shouldClose = operationCoordinator.linearize {
            // compareAndSet lets only the first caller release the manager and complete
            // closeCompletion. Later calls, including user closes, return here.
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
        // The coordinator already serializes this operation, so the inner call must not queue it
        // again.
        executeAlreadySerializedRequest(operation, options, requestFactory)
    }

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
                // The stored MTU changes only on success. A failed request keeps the previous
                // value.
                stateStore.update { it.copy(mtu = resolvedMtu) }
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

    private suspend fun configureReadySessionAfterObserver(readySession: ReadySessionAdmission) {
        // Skips configuration once close has begun, so no request is queued against a manager
        // being released.
        if (closeStarted.get()) return
        operationCoordinator.execute(
            NordicBleOperation.CONFIGURE_READY_SESSION,
            observerEpoch = readySession.admissionEpoch,
        ) {
            configureReadySession(readySession, observerDriven = true)
        }
    }
}
