/*
 * Closes the connection by awaiting a disconnect only when an auto-connect session existed or one
 * is still active. Otherwise it succeeds at once.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleResult

internal suspend fun closeResult(
    context: NordicBleConnection.ConnectionCancellationContext,
    connection: NordicBleConnection
): BleResult<Unit> {
    val shouldDisconnect = context.hadAutoConnectSession ||
        connection.manager.hasActiveConnectionSession()
    if (!shouldDisconnect) {
        return BleResult.Success(Unit)
    }
    // Close ignores caller options and always uses a fixed 10,000 ms request and await timeout.
    return connection.operationCoordinator.awaitRequest(
        request = connection.manager.newDisconnectRequest(10_000),
        operation = NordicBleOperation.CLOSE,
        timeoutMillis = 10_000
    )
}
