package com.fendebex.bluetooth.transport.nordic

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal class NordicBleConnection(
    private val identity: WearableIdentity,
    internal val manager: NordicPeripheralClient,
    internal val stateStore: NordicBleStateStore,
    internal val operationCoordinator: NordicOperationCoordinator,
    internal val subscriptionCoordinator: NordicSubscriptionCoordinator,
    private val eventLogger: BleEventLogger,
    private val onReleased: (NordicBleConnection) -> Unit
) : BleConnection, NordicPeripheralClient.Listener {
    /**
     * Whether the last connect requested `autoConnect`.
     */
    @Volatile
    internal var lastAutoConnect = false

    private val closeStarted = AtomicBoolean(false)
    private val connectionGeneration = AtomicLong(0L)
    private val released = AtomicBoolean(false)
    internal val hasReachedReady = AtomicBoolean(false)
    internal val autoReconnectInProgress = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed setup job from cancelling its siblings; once cancelled in
     * releaseManager, this scope starts no new work.
     */
    private val readySetupScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private fun beginConnectCancellationBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    > = operationCoordinator.beginCancellation { snapshot ->
        if (closeStarted.get()) return@beginCancellation null
        val autoReconnecting = autoReconnectInProgress.get()
        val hadAutoConnectSession = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
            lastAutoConnectRequested = lastAutoConnect,
            hasReachedReady = hasReachedReady.get()
        )
        // A connect counts as outstanding while a connect call is pending or an automatic
        // reconnect is running; with neither there is nothing to cancel.
        val connectIsOutstanding =
            snapshot.pendingConnectCalls > 0 || autoReconnecting
        if (!connectIsOutstanding) return@beginCancellation null
        val shouldDisconnectAutoConnectSession =
            NordicBleLifecyclePolicy.shouldDisconnectForConnectionCancellation(
                pendingConnectOwnsSession = snapshot.pendingConnectOwnsSession,
                autoReconnecting = autoReconnecting,
            )
        NordicOperationCoordinator.CancellationPlan(
            context = ConnectionCancellationContext(
                hadAutoConnectSession = hadAutoConnectSession,
                shouldDisconnectSession = shouldDisconnectAutoConnectSession,
            ),
            dispatchingKinds = buildSet {
                add(NordicBleOperation.CONNECT)
                // Ready-session setup is cancelled only when this connect owns the session or is
                // an automatic reconnect.
                if (snapshot.pendingConnectOwnsSession || autoReconnecting) {
                    add(NordicBleOperation.CONFIGURE_READY_SESSION)
                }
            },
        )
    }

    private fun beginDisconnectCancellationBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    > = operationCoordinator.beginCancellation {
        // Unlike connect cancellation, this barrier does not check closeStarted and always returns
        // a plan.
        val hadAutoConnectSession = NordicBleLifecyclePolicy.hasRetainedNativeAutoConnect(
            lastAutoConnectRequested = lastAutoConnect,
            hasReachedReady = hasReachedReady.get()
        )
        NordicOperationCoordinator.CancellationPlan(
            context = ConnectionCancellationContext(
                hadAutoConnectSession = hadAutoConnectSession,
            )
        )
    }

    private fun beginCancellationBarrier(): NordicOperationCoordinator.CancellationLease<Unit> =
        operationCoordinator.beginCancellation {
            NordicOperationCoordinator.CancellationPlan(context = Unit)
        }

    private fun beginCloseBarrier(): NordicOperationCoordinator.CancellationLease<
        ConnectionCancellationContext
    > = operationCoordinator.beginCancellation {
        // Only the first close builds a plan; any later or concurrent close gets null here, so the
        // close teardown is planned once.
        if (!closeStarted.compareAndSet(false, true)) {
            return@beginCancellation null
        }
        // Read before lastAutoConnect is cleared on the next line; swapping the two would always
        // report false.
        val hadAutoConnectSession =
            lastAutoConnect && hasReachedReady.get()
        lastAutoConnect = false
        // A connection already DISCONNECTED or CLOSED is left as is, so close never moves a
        // finished state back to DISCONNECTING; otherwise queued operations are dropped from the
        // published state.
        if (
            stateStore.getCurrent().connectionState != BleConnectionState.DISCONNECTED &&
            stateStore.getCurrent().connectionState != BleConnectionState.CLOSED
        ) {
            stateStore.update {
                it.copy(
                    connectionState = BleConnectionState.DISCONNECTING,
                    pendingOperations = emptySet(),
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
     * Returns null when the operation may proceed, or a CANCELLED failure when the GATT
     * generations moved on since the caller captured them.
     */
    internal fun generationAdmissionFailure(
        options: BleOperationOptions,
        operation: NordicBleOperation
    ): BleResult.Failure? {
        // No expected connection generation means the caller opted out of generation checks, so
        // the operation is admitted.
        val expectedGeneration = options.expectedConnectionGeneration ?: return null
        // Once a connection generation is given, a service generation must be given too; a missing
        // one throws IllegalStateException instead of returning a failure.
        val expectedServiceGeneration = checkNotNull(options.expectedServiceGeneration).toLong()
        val current = stateStore.getCurrent()
        // Both generations must match: expecting connection 3 / service 2 while the store holds 3
        // / 1 still yields a recoverable CANCELLED.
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
                deviceAddress = identity.address,
                platformMessage =
                    "The GATT generation changed before the operation reached the device.",
                recoverable = true,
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
     * Resolves the platform characteristic for an operation, logging the discovered UUIDs of the
     * service when the requested one is absent.
     */
    internal fun resolveCharacteristic(
        characteristic: BleCharacteristic,
        operation: NordicBleOperation
    ): BleResult<BluetoothGattCharacteristic> {
        // Checks run from coarse to fine: not ready, then missing service, then missing
        // characteristic, each with its own failure code.
        if (!manager.isReady()) {
            return BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.NOT_CONNECTED,
                    operation = operation,
                    deviceAddress = identity.address,
                    platformMessage = "The wearable is not ready for characteristic operations.",
                )
            )
        }
        if (!manager.hasService(characteristic.serviceUuid)) {
            return BleResult.Failure(
                NordicBleFailureMapper.failure(
                    code = BleFailureCode.SERVICE_NOT_FOUND,
                    operation = operation,
                    deviceAddress = identity.address,
                    platformMessage = "The requested GATT service was not discovered.",
                )
            )
        }
        manager.findCharacteristic(characteristic)?.let {
            return BleResult.Success(it)
        }

        // Sorted by string form so the comma-joined summary has a stable order for the same
        // discovered set.
        val discoveredUuids = manager.discoveredCharacteristicUuidsSnapshot(
            characteristic.serviceUuid
        ).sortedBy { it.toString() }
        val discoveredSummary =
            discoveredUuids.joinToString(separator = ",") { it.toString() }
        emitLog(
            BleLogEvent(
                level = BleLogLevel.WARNING,
                scope = "nordic_ble",
                event = "characteristic_not_discovered",
                deviceAddress = identity.address,
                details = mapOf(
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
                deviceAddress = identity.address,
                platformMessage = "The requested GATT characteristic was not discovered.",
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

    private fun invalidMtuFailure(mtu: Int): BleResult.Failure? {
        // Inclusive range: 23 and 517 pass, 22 and 518 fail. 23 is the ATT default, 517 the
        // largest Android accepts.
        if (mtu in 23..517) return null
        return BleResult.Failure(
            NordicBleFailureMapper.failure(
                code = BleFailureCode.OPERATION_FAILED,
                operation = NordicBleOperation.REQUEST_MTU,
                deviceAddress = identity.address,
                platformMessage = "Requested ATT MTU must be between 23 and 517 bytes.",
                details = mapOf("requested_mtu" to mtu.toString()),
            )
        )
    }

    internal fun recordResult(operation: NordicBleOperation, result: BleResult<*>) {
        when (result) {
            is BleResult.Success -> logOperationCompleted(operation)
            is BleResult.Failure -> {
                // Only failures touch lastFailure; a later success leaves the previous failure in
                // place.
                stateStore.update { it.copy(lastFailure = result.failure) }
                logOperationFailed(operation, result.failure)
            }
        }
    }

    internal fun logOperationStarted(operation: NordicBleOperation) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.DEBUG,
                scope = "nordic_ble",
                event = "operation_started",
                deviceAddress = identity.address,
                details = mapOf("operation" to operation.eventName)
            )
        )
    }

    private fun logOperationCompleted(operation: NordicBleOperation) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.DEBUG,
                scope = "nordic_ble",
                event = "operation_completed",
                deviceAddress = identity.address,
                details = mapOf("operation" to operation.eventName)
            )
        )
    }

    internal fun logRetry(operation: NordicBleOperation, retryIndex: Int) {
        emitLog(
            BleLogEvent(
                level = BleLogLevel.INFO,
                scope = "nordic_ble",
                event = "operation_retry",
                deviceAddress = identity.address,
                details = mapOf(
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
                scope = "nordic_ble",
                event = "operation_failed",
                deviceAddress = identity.address,
                details = buildMap {
                    put("operation", operation.eventName)
                    put("failure_code", failure.code.name)
                    // platform_status is added only when the failure carries one.
                    failure.platformStatus?.let { put("platform_status", it.toString()) }
                }
            )
        )
    }

    /**
     * A throwing logger never reaches callers, so logging cannot fail an operation or a close.
     */
    private fun emitLog(event: BleLogEvent) {
        try {
            eventLogger.log(event)
        } catch (ignored: Throwable) {
            // Logger failures are ignored.
        }
    }

    /**
     * Local state and the coordinator are reset before the manager is disposed, so disposal runs
     * against an already-invalidated session.
     */
    private fun releaseManager(previousResult: BleResult<Unit>): BleResult<Unit> {
        var result = previousResult
        markPhysicalConnectionEnded()
        invalidateReadySession(clearConnectionOptions = true)
        autoReconnectInProgress.set(false)
        operationCoordinator.release()
        readySetupScope.cancel()
        try {
            // A dispose exception turns a successful close into a CLOSE failure; an earlier
            // failure keeps its code and gains a release_exception detail.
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
            // Runs whether or not dispose threw, so subscriptions are cleared and CLOSED is
            // published with the final folded result and current generations.
            subscriptionCoordinator.clear()
            released.set(true)
            stateStore.publishClosed(
                (result as? BleResult.Failure)?.failure,
                connectionGeneration.get(),
                subscriptionCoordinator.currentServiceGeneration,
            )
            // A throwing release listener must not stop the close result from being logged and
            // returned.
            try {
                onReleased(this)
            } catch (ignored: Throwable) {
                // Release listener failures are ignored.
            }
        }
        // Logged after release, so the CLOSE outcome reflects any folded dispose failure.
        recordCloseResult(result)
        return result
    }

    private fun recordCloseResult(result: BleResult<Unit>) {
        when (result) {
            is BleResult.Success -> logOperationCompleted(NordicBleOperation.CLOSE)
            is BleResult.Failure -> logOperationFailed(NordicBleOperation.CLOSE, result.failure)
        }
    }

    private data class ReadySessionAdmission(
        val token: Long,
        val admissionEpoch: Long,
    )

    /**
     * shouldDisconnectSession defaults to hadAutoConnectSession when a barrier does not set it.
     */
    internal data class ConnectionCancellationContext(
        val hadAutoConnectSession: Boolean,
        val shouldDisconnectSession: Boolean = hadAutoConnectSession
    )

    private companion object
}
