/*
 * Wraps a callback so observeGattToast can collect toast payloads, and emit forwards each one
 * unchanged.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.gattToastEvents].
 */
internal class GattToastCollector(
    private val onEvent: (DeviceEventHub.GattToastPayload) -> Unit
) : FlowCollector<DeviceEventHub.GattToastPayload> {
    override suspend fun emit(value: DeviceEventHub.GattToastPayload) {
        // Exceptions from the callback end the collect call.
        onEvent(value)
    }
}
