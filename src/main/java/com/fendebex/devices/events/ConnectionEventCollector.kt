/*
 * Adapts a plain callback into the collector that observeConnection hands to the flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionEventCollector(
    private val onEvent: (DeviceEventHub.ConnectionPayload) -> Unit,
) : FlowCollector<DeviceEventHub.ConnectionPayload> {
    /**
     * Forwards each connection payload unchanged and returns once onEvent returns.
     */
    override suspend fun emit(value: DeviceEventHub.ConnectionPayload) {
        onEvent(value)
    }
}
