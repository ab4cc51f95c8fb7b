/*
 * Suspends while collecting connectedDevicesSnapshotEvents; each snapshot goes to onEvent, and
 * cancelling the caller's coroutine stops the collection.
 */
package com.fendebex.devices.events

suspend fun observeConnectedDevicesSnapshot(
    onEvent: (DeviceEventHub.ConnectedDevicesSnapshotPayload) -> Unit,
) {
    DeviceEventHub.connectedDevicesSnapshotEvents.collect(
        ConnectedDevicesSnapshotEventCollector(onEvent),
    )
}
