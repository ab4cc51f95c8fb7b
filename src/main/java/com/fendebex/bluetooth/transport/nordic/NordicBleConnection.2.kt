package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeoutOrNull

class NordicBleConnection(
    private val identity: WearableIdentity,
    private val stateStore: NordicBleStateStore,
    private val operationCoordinator: NordicOperationCoordinator,
) : BleConnection, NordicPeripheralClient.Listener {
    @Volatile
    private var lastAutoConnect = false
    private val closeStarted = AtomicBoolean(false)
    private val hasReachedReady = AtomicBoolean(false)
    private val autoReconnectInProgress = AtomicBoolean(false)

    override suspend fun cancelConnection(
        options: BleOperationOptions,
    ): BleResult<Unit> {
        // Checked before taking a barrier so a closed connection reports the closed failure and
        // never touches the coordinator.
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.CANCEL_CONNECTION)
        }
        // A null lease means either close has started or there is nothing to cancel. closeStarted
        // is read again because close can begin after the first check. Otherwise the call counts
        // as success.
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
                // Captured operations must finish before CANCEL_CONNECTION runs under the lease's
                // admission epoch.
                operationCoordinator.awaitCancellationSettle(lease)
                // On timeout the result is null. It is turned into a timeout failure and recorded
                // here.
                val result = withTimeoutOrNull(options.timeoutMillis) {
                    operationCoordinator.execute(
                        operation = NordicBleOperation.CANCEL_CONNECTION,
                        admissionEpoch = lease.admissionEpoch,
                        allowDisconnected = true,
                    ) {
                        cancelConnectionBody(
                            shouldDisconnectSession = context.shouldDisconnectSession,
                            options = options,
                        )
                    }
                } ?: BleResult.Failure(
                    NordicBleFailureMapper.timeout(
                        operation = NordicBleOperation.CANCEL_CONNECTION,
                        address = identity.address,
                    ),
                ).also {
                    recordResult(NordicBleOperation.CANCEL_CONNECTION, it)
                }
                // Local state is reset only after a successful cancel. On failure or timeout the
                // stored state is left as it was.
                if (result is BleResult.Success) {
                    markPhysicalConnectionEnded()
                    invalidateReadySession(clearConnectionOptions = true)
                    // These flags are cleared so no ready or auto-reconnect state carries over
                    // from the cancelled session.
                    hasReachedReady.set(false)
                    autoReconnectInProgress.set(false)
                    lastAutoConnect = false
                    stateStore.update {
                        it.copy(
                            connectionState = BleConnectionState.DISCONNECTED,
                            battery = null,
                            subscribedCharacteristics = emptySet(),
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
            val result = BleResult.Failure<Unit>(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.CANCEL_CONNECTION,
                    address = identity.address,
                ),
            )
            recordResult(NordicBleOperation.CANCEL_CONNECTION, result)
            result
        } finally {
            // Always release the barrier, even on failure or cancellation. Otherwise later
            // operations stay blocked.
            operationCoordinator.finishCancellation(lease)
            // The session was kept, so ready setup may still be pending and is scheduled again.
            if (!context.shouldDisconnectSession) {
                scheduleReadySetupIfRequired()
            }
        }
    }

    override suspend fun disconnect(
        options: BleOperationOptions,
    ): BleResult<Unit> {
        if (closeStarted.get()) {
            return operationCoordinator.closedFailure(NordicBleOperation.DISCONNECT)
        }
        // Unlike cancelConnection, a missing lease here is always reported as closed.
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
            // allowDisconnected lets DISCONNECT run even when the link is already down.
            operationCoordinator.execute(
                operation = NordicBleOperation.DISCONNECT,
                admissionEpoch = lease.admissionEpoch,
                allowDisconnected = true,
            ) {
                disconnectBody(
                    context = context,
                    options = options,
                )
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Throwable) {
            val result = BleResult.Failure<Unit>(
                NordicBleFailureMapper.fromThrowable(
                    throwable = throwable,
                    operation = NordicBleOperation.DISCONNECT,
                    address = identity.address,
                ),
            )
            recordResult(NordicBleOperation.DISCONNECT, result)
            result
        } finally {
            operationCoordinator.finishCancellation(lease)
        }
    }

}
