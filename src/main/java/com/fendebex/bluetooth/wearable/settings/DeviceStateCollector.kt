/*
 * Passes each device state straight to the controller's state coordinator inline in emit, so
 * collection waits for handling to return.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.WearableDeviceState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for device state changes
 */
internal class DeviceStateCollector(
    private val controller: CoreConsolidatedSettingsController
) : FlowCollector<WearableDeviceState> {

    override suspend fun emit(value: WearableDeviceState) {
        controller.stateCoordinator.handleDeviceState(value)
    }
}
