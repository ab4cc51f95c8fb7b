/*
 * Adapts a plain callback into the collector that observeDeviceLowBattery hands to the flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceLowBatteryEventCollector(
    private val onEvent: (DeviceEventHub.DeviceLowBatteryPayload) -> Unit,
) : FlowCollector<DeviceEventHub.DeviceLowBatteryPayload> {
    /**
     * Forwards each low-battery payload unchanged, running onEvent in the collecting coroutine.
     */
    override suspend fun emit(value: DeviceEventHub.DeviceLowBatteryPayload) {
        onEvent(value)
    }
}
