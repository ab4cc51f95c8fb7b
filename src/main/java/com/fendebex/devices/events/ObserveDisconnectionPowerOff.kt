package com.fendebex.devices.events

/**
 * Suspend function that collects DisconnectionPowerOff events and passes each to the callback.
 */
internal suspend fun observeDisconnectionPowerOff(
    onEvent: (DeviceEventHub.DisconnectionPowerOffPayload) -> Unit
) {
    // Suspends while collecting; if onEvent throws, collection stops and the exception escapes.
    DeviceEventHub.disconnectionPowerOffEvents.collect(DisconnectionPowerOffCollector(onEvent))
}
