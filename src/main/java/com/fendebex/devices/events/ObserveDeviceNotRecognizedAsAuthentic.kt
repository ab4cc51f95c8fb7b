package com.fendebex.devices.events

/**
 * Suspend function that collects DeviceNotRecognizedAsAuthentic events and passes each to the callback.
 */
internal suspend fun observeDeviceNotRecognizedAsAuthentic(
    onEvent: (DeviceEventHub.DeviceNotRecognizedAsAuthenticPayload) -> Unit
) {
    // Cancel the calling coroutine to stop; an exception from onEvent escapes this call.
    DeviceEventHub.deviceNotRecognizedAsAuthenticEvents.collect(DeviceNotRecognizedAsAuthenticCollector(onEvent))
}
