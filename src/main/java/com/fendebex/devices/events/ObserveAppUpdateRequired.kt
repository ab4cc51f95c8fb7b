/*
 * Suspends while collecting appUpdateRequiredEvents, handing every payload to onEvent until the
 * collection ends or is cancelled.
 */
package com.fendebex.devices.events

suspend fun observeAppUpdateRequired(
    onEvent: (DeviceEventHub.AppUpdateRequiredPayload) -> Unit,
) {
    DeviceEventHub.appUpdateRequiredEvents.collect(AppUpdateRequiredEventCollector(onEvent))
}
