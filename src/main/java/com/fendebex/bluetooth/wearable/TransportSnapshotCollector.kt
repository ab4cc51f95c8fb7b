/*
 * Forwards each connection snapshot to the device's handleTransportSnapshot, so the device can be
 * handed to a flow's collect.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class TransportSnapshotCollector(
    private val device: DefaultWearableDevice,
) : FlowCollector<BleConnectionSnapshot> {
    override suspend fun emit(value: BleConnectionSnapshot) = device.handleTransportSnapshot(value)
}
