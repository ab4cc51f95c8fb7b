/*
 * Suspends while collecting connectionAttemptFailureEvents; each failure goes to onEvent, and an
 * exception there ends the collection.
 */
package com.fendebex.devices.events

suspend fun observeConnectionAttemptFailure(
    onEvent: (DeviceEventHub.ConnectionAttemptFailurePayload) -> Unit,
) {
    DeviceEventHub.connectionAttemptFailureEvents.collect(
        ConnectionAttemptFailureEventCollector(onEvent),
    )
}
