package com.fendebex.devices.events

/**
 * Suspend function that collects Disconnection events and passes each to the callback.
 */
internal suspend fun observeDisconnection(
    onEvent: (DeviceEventHub.DisconnectionPayload) -> Unit
) {
    // Does not return while collection continues; cancel the caller's coroutine to stop.
    DeviceEventHub.disconnectionEvents.collect(DisconnectionCollector(onEvent))
}
