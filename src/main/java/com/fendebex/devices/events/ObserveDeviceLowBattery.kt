/*
 * Suspends while collecting deviceLowBatteryEvents, passing each payload to onEvent until the
 * collection ends.
 */
package com.fendebex.devices.events

suspend fun observeDeviceLowBattery(
    onEvent: (DeviceEventHub.DeviceLowBatteryPayload) -> Unit,
) {
    DeviceEventHub.deviceLowBatteryEvents.collect(DeviceLowBatteryEventCollector(onEvent))
}
