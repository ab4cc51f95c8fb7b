/*
 * Requests a connection priority by passing the priority and the options' timeout to
 * performConnectionPriorityRequest; no other option fields are read here.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleConnectionPriority
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun NordicBleConnection.requestConnectionPriorityResult(
    priority: BleConnectionPriority,
    options: BleOperationOptions,
): BleResult<Unit> =
    performConnectionPriorityRequest(
        priority = priority,
        timeoutMillis = options.timeoutMillis,
    )
