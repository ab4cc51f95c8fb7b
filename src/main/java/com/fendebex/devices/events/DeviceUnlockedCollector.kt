/*
 * Wraps a callback so observeDeviceUnlocked can collect unlock payloads, and emit forwards each
 * one unchanged.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.deviceUnlockedEvents].
 */
internal class DeviceUnlockedCollector(
    private val onEvent: (DeviceEventHub.DeviceUnlockedPayload) -> Unit
) : FlowCollector<DeviceEventHub.DeviceUnlockedPayload> {
    override suspend fun emit(value: DeviceEventHub.DeviceUnlockedPayload) {
        // Holds up further payloads until the callback returns.
        onEvent(value)
    }
}
