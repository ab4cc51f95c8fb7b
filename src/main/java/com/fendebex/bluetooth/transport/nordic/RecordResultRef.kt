/*
 * Adapts a connection's recordResult into a two-argument function value, passing the operation and
 * a result of any type straight through.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleResult

private class RecordResultRef(
    @Suppress("RedundantVisibilityModifier")
    private val receiver: NordicBleConnection
) : (NordicBleOperation, BleResult<*>) -> Unit {
    override fun invoke(operation: NordicBleOperation, result: BleResult<*>) {
        receiver.recordResult(operation, result)
    }
}
