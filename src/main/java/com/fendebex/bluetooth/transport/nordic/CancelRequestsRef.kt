/*
 * Wraps a client as a no-argument function that calls its cancelRequests when invoked.
 */
package com.fendebex.bluetooth.transport.nordic

private class CancelRequestsRef(
    @Suppress("RedundantVisibilityModifier")
    private val receiver: NordicPeripheralClient
) : () -> Unit {
    override fun invoke() {
        receiver.cancelRequests()
    }
}
