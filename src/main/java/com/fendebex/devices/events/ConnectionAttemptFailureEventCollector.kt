/*
 * Adapts a plain callback into the collector that observeConnectionAttemptFailure hands to the
 * flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionAttemptFailureEventCollector(
    private val onEvent: (DeviceEventHub.ConnectionAttemptFailurePayload) -> Unit,
) : FlowCollector<DeviceEventHub.ConnectionAttemptFailurePayload> {
    /**
     * Forwards each failure payload unchanged; an exception thrown by onEvent propagates out of
     * emit and ends the collection.
     */
    override suspend fun emit(value: DeviceEventHub.ConnectionAttemptFailurePayload) {
        onEvent(value)
    }
}
