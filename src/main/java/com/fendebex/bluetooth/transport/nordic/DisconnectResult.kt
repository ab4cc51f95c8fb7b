/*
 * Disconnects and resets transport state. With no session to end, it resets locally and succeeds.
 * Otherwise it retries a timed disconnect request under the caller's retry policy and resets state
 * only after success. On failure, the flags, ready session and state store stay as they were.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun disconnectResult(
    context: NordicBleConnection.ConnectionCancellationContext,
    connection: NordicBleConnection,
    options: BleOperationOptions
): BleResult<Unit> {
    val shouldDisconnect = context.hadAutoConnectSession ||
        connection.manager.hasActiveConnectionSession()
    // There is no physical link to drop, so the reset that follows a successful disconnect runs
    // here without contacting the device.
    if (!shouldDisconnect) {
        connection.markPhysicalConnectionEnded()
        connection.invalidateReadySession(clearConnectionOptions = true)
        connection.hasReachedReady.set(false)
        connection.autoReconnectInProgress.set(false)
        connection.lastAutoConnect = false
        // Publish DISCONNECTED and clear lastFailure so observers see no stale error from earlier
        // operations.
        connection.stateStore.update {
            it.copy(
                connectionState = BleConnectionState.DISCONNECTED,
                lastFailure = null
            )
        }
        return BleResult.Success(Unit)
    }
    // Each retry builds a fresh disconnect request, bounded by options.timeoutMillis.
    val result = connection.operationCoordinator.executeWithRetries(
        policy = options.retryPolicy,
        operation = NordicBleOperation.DISCONNECT
    ) {
        connection.operationCoordinator.awaitRequest(
            request = connection.manager.newDisconnectRequest(options.timeoutMillis),
            operation = NordicBleOperation.DISCONNECT,
            timeoutMillis = options.timeoutMillis
        )
    }
    if (result is BleResult.Success<*>) {
        // A successful disconnect fully resets the transport state.
        connection.markPhysicalConnectionEnded()
        connection.invalidateReadySession(clearConnectionOptions = true)
        connection.hasReachedReady.set(false)
        connection.autoReconnectInProgress.set(false)
        connection.lastAutoConnect = false
        connection.stateStore.update {
            it.copy(
                connectionState = BleConnectionState.DISCONNECTED,
                lastFailure = null
            )
        }
    }
    return result
}
