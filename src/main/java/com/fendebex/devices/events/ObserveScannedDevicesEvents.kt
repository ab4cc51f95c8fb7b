/*
 * Suspends while collecting scanned-devices events, handing each payload to onEvent in order.
 */
package com.fendebex.devices.events

suspend fun observeScannedDevicesEvents(onEvent: (DeviceEventHub.ScannedDevicesPayload) -> Unit) {
    DeviceEventHub.scannedDevicesEvents.collect { onEvent(it) }
}
