/*
 * Lets observeDeviceNotRecognizedAsAuthentic collect payloads with a plain callback, which is
 * invoked through emit once per value.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.deviceNotRecognizedAsAuthenticEvents].
 */
internal class DeviceNotRecognizedAsAuthenticCollector(
    private val onEvent: (DeviceEventHub.DeviceNotRecognizedAsAuthenticPayload) -> Unit
) : FlowCollector<DeviceEventHub.DeviceNotRecognizedAsAuthenticPayload> {
    override suspend fun emit(value: DeviceEventHub.DeviceNotRecognizedAsAuthenticPayload) {
        // An exception thrown by the callback leaves emit and ends the surrounding collect call.
        onEvent(value)
    }
}
