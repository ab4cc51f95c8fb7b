/*
 * Removes the device bond by handing a new remove-bond request to the operation coordinator, which
 * awaits it within the options' timeout.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult

internal suspend fun NordicBleConnection.removeBondResult(
    options: BleOperationOptions
): BleResult<Unit> =
    operationCoordinator.awaitRequest(
        manager.newRemoveBondRequest(),
        NordicBleOperation.REMOVE_BOND,
        options.timeoutMillis,
    )
