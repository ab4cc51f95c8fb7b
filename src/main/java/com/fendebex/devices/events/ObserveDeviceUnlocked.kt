package com.fendebex.devices.events

/**
 * Suspend function that collects DeviceUnlocked events and passes each to the callback.
 */
internal suspend fun observeDeviceUnlocked(
    onEvent: (DeviceEventHub.DeviceUnlockedPayload) -> Unit
) {
    // Suspends for as long as collection lasts; callback exceptions end it and rethrow here.
    DeviceEventHub.deviceUnlockedEvents.collect(DeviceUnlockedCollector(onEvent))
}
