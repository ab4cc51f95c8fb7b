/*
 * Requests an MTU by passing the requested size and the options' timeout to performMtuRequest,
 * whose result carries an Int.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun NordicBleConnection.requestMtuResult(
    mtu: Int,
    options: BleOperationOptions,
): BleResult<Int> =
    performMtuRequest(
        mtu = mtu,
        timeoutMillis = options.timeoutMillis,
    )
