/*
 * Adapts a connection's logRetry into a function value that takes the operation and retry index
 * and forwards both unchanged.
 */
package com.fendebex.bluetooth.transport.nordic

private class LogRetryRef(
    @Suppress("RedundantVisibilityModifier")
    private val receiver: NordicBleConnection
) : (NordicBleOperation, Int) -> Unit {
    override fun invoke(operation: NordicBleOperation, retryIndex: Int) {
        receiver.logRetry(operation, retryIndex)
    }
}
