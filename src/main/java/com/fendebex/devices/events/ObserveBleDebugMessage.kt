/*
 * Suspends while collecting bleDebugMessageEvents, passing each payload to onEvent.
 */
package com.fendebex.devices.events

suspend fun observeBleDebugMessage(
    onEvent: (DeviceEventHub.BleDebugMessagePayload) -> Unit,
) {
    DeviceEventHub.bleDebugMessageEvents.collect(BleDebugMessageEventCollector(onEvent))
}
