/*
 * Adapts a plain callback into the collector that observeConnectedDevicesSnapshot hands to the
 * flow.
 */
package com.fendebex.devices.events

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedDevicesSnapshotEventCollector(
    private val onEvent: (DeviceEventHub.ConnectedDevicesSnapshotPayload) -> Unit,
) : FlowCollector<DeviceEventHub.ConnectedDevicesSnapshotPayload> {
    /**
     * Passes the snapshot payload to onEvent unchanged; the callback cannot suspend because
     * onEvent is not a suspend function type.
     */
    override suspend fun emit(value: DeviceEventHub.ConnectedDevicesSnapshotPayload) {
        onEvent(value)
    }
}
