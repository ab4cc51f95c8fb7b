/*
 * Lets observeDeviceNotDiscoveredInTime collect payloads with a plain callback, which collect
 * invokes through emit once per value.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.deviceNotDiscoveredInTimeEvents].
 */
internal class DeviceNotDiscoveredInTimeCollector(
    private val onEvent: (DeviceEventHub.DeviceNotDiscoveredInTimePayload) -> Unit
) : FlowCollector<DeviceEventHub.DeviceNotDiscoveredInTimePayload> {
    override suspend fun emit(value: DeviceEventHub.DeviceNotDiscoveredInTimePayload) {
        // Runs inline on the collecting coroutine, so the next emit waits for it.
        onEvent(value)
    }
}
