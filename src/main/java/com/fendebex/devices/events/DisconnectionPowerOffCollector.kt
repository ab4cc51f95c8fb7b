/*
 * Wraps a callback so observeDisconnectionPowerOff can collect its payloads, forwarding each one
 * unchanged through emit.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector adapter using lambda callback for [DeviceEventHub.disconnectionPowerOffEvents].
 */
internal class DisconnectionPowerOffCollector(
    private val onEvent: (DeviceEventHub.DisconnectionPowerOffPayload) -> Unit
) : FlowCollector<DeviceEventHub.DisconnectionPowerOffPayload> {
    override suspend fun emit(value: DeviceEventHub.DisconnectionPowerOffPayload) {
        // Runs on the collecting coroutine, before the next payload arrives.
        onEvent(value)
    }
}
