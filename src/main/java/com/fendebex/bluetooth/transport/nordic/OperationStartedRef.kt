/*
 * Adapts a connection's logOperationStarted into a one-argument function value that forwards the
 * operation it receives.
 */
package com.fendebex.bluetooth.transport.nordic

private class OperationStartedRef(
    @Suppress("RedundantVisibilityModifier")
    private val receiver: NordicBleConnection
) : (NordicBleOperation) -> Unit {
    override fun invoke(operation: NordicBleOperation) {
        receiver.logOperationStarted(operation)
    }
}
