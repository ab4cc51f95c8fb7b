/*
 * Cancels a connection attempt or live link by awaiting a disconnect request, but only when there
 * is a session to end.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun cancelConnectionResult(
    context: NordicBleConnection.ConnectionCancellationContext,
    connection: NordicBleConnection,
    options: BleOperationOptions
): BleResult<Unit> {
    // Disconnect if an auto-connect session existed or the manager still reports an active
    // session. With neither, cancelling succeeds without sending anything.
    val shouldDisconnect = context.hadAutoConnectSession ||
        connection.manager.hasActiveConnectionSession()
    if (!shouldDisconnect) {
        return BleResult.Success(Unit)
    }
    return connection.operationCoordinator.awaitRequest(
        request = connection.manager.newDisconnectRequest(options.timeoutMillis),
        operation = NordicBleOperation.CANCEL_CONNECTION,
        timeoutMillis = options.timeoutMillis
    )
}
