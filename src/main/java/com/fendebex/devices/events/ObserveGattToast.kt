package com.fendebex.devices.events

/**
 * Suspend function that collects GattToast events and passes each to the callback.
 */
internal suspend fun observeGattToast(
    onEvent: (DeviceEventHub.GattToastPayload) -> Unit
) {
    // Suspends the caller until collection ends; cancel that coroutine to stop receiving events.
    DeviceEventHub.gattToastEvents.collect(GattToastCollector(onEvent))
}
