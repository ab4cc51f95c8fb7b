package com.fendebex.devices.events

/**
 * Suspend function that collects DeviceNotDiscoveredInTime events and passes each to the callback.
 */
internal suspend fun observeDeviceNotDiscoveredInTime(
    onEvent: (DeviceEventHub.DeviceNotDiscoveredInTimePayload) -> Unit
) {
    // Suspends until the flow ends or is cancelled; callback exceptions propagate here.
    DeviceEventHub.deviceNotDiscoveredInTimeEvents.collect(DeviceNotDiscoveredInTimeCollector(onEvent))
}
