/*
 * Suspends while collecting reconnection-failed events, handing each payload to onEvent in order.
 */
package com.fendebex.devices.events

suspend fun observeReconnectionFailedEvents(onEvent: (DeviceEventHub.ReconnectionFailedPayload) -> Unit) {
    DeviceEventHub.reconnectionFailedEvents.collect { onEvent(it) }
}
