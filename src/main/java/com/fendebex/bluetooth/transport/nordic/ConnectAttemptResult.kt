/*
 * Runs a single connect attempt on the connection with native retries turned off, returning its
 * result unchanged.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnectionOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun connectAttemptResult(
    connection: NordicBleConnection,
    options: BleConnectionOptions
): BleResult<Unit> = connection.performConnectAttempt(
    options = options,
    useNativeRetries = false
)
