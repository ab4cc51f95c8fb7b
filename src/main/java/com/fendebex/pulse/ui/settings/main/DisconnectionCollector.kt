/*
 * Forwards each disconnection payload from a flow to the fragment's handleDeviceDisconnection,
 * which ignores payloads whose address differs from the pending connection.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub
import kotlinx.coroutines.flow.FlowCollector

internal class DisconnectionCollector(
    private val fragment: SettingsDeviceConnectionFragment
) : FlowCollector<DeviceEventHub.DisconnectionPayload> {
    override suspend fun emit(value: DeviceEventHub.DisconnectionPayload) {
        fragment.handleDeviceDisconnection(value)
    }
}
