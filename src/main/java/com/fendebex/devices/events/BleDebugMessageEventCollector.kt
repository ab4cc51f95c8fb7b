/*
 * Adapts a plain callback into the collector that observeBleDebugMessage hands to the flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class BleDebugMessageEventCollector(
    private val onEvent: (DeviceEventHub.BleDebugMessagePayload) -> Unit,
) : FlowCollector<DeviceEventHub.BleDebugMessagePayload> {
    /**
     * Each debug message reaches onEvent in the collecting coroutine, one at a time.
     */
    override suspend fun emit(value: DeviceEventHub.BleDebugMessagePayload) {
        onEvent(value)
    }
}
