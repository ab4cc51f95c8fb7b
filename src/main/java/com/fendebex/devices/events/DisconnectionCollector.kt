/*
 * Wraps a callback so observeDisconnection can collect disconnection payloads, and emit forwards
 * each one unchanged.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.disconnectionEvents].
 */
internal class DisconnectionCollector(
    private val onEvent: (DeviceEventHub.DisconnectionPayload) -> Unit
) : FlowCollector<DeviceEventHub.DisconnectionPayload> {
    override suspend fun emit(value: DeviceEventHub.DisconnectionPayload) {
        // Callback errors propagate and end the collection.
        onEvent(value)
    }
}
