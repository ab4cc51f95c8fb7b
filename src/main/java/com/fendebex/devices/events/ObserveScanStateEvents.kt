/*
 * Suspends while collecting scan-state events, handing each payload to onEvent in order.
 */
package com.fendebex.devices.events

suspend fun observeScanStateEvents(onEvent: (DeviceEventHub.ScanStatePayload) -> Unit) {
    DeviceEventHub.scanStateEvents.collect { onEvent(it) }
}
