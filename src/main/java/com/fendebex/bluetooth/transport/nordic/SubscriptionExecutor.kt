/*
 * Hands out executeAlreadySerializedRequest as a function value that takes an operation, options
 * and a request factory.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import no.nordicsemi.android.ble.Request

internal fun NordicBleConnection.subscriptionExecutor():
    suspend (NordicBleOperation, BleOperationOptions, () -> Request) -> BleResult<Unit> =
    ::executeAlreadySerializedRequest
