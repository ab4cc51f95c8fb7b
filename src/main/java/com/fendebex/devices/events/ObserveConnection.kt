/*
 * Suspends while collecting connectionEvents, passing each payload to onEvent.
 */
package com.fendebex.devices.events

suspend fun observeConnection(
    onEvent: (DeviceEventHub.ConnectionPayload) -> Unit,
) {
    DeviceEventHub.connectionEvents.collect(ConnectionEventCollector(onEvent))
}
