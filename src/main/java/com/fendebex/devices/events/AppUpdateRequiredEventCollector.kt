/*
 * Adapts a plain callback into the collector that observeAppUpdateRequired hands to the flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class AppUpdateRequiredEventCollector(
    private val onEvent: (DeviceEventHub.AppUpdateRequiredPayload) -> Unit,
) : FlowCollector<DeviceEventHub.AppUpdateRequiredPayload> {
    /**
     * Calls onEvent inline, so emit returns only after the callback has returned.
     */
    override suspend fun emit(value: DeviceEventHub.AppUpdateRequiredPayload) {
        onEvent(value)
    }
}
