/*
 * Events received from a wearable; the one variant is an incoming-call response that records the
 * connection and service generations it arrived under.
 */
package com.fendebex.bluetooth.wearable.notifications

sealed interface WearableNotificationEvent {
    data class IncomingCallResponse(
        val action: Short,
        val notificationUid: Long,
        val connectionGeneration: Long,
        val serviceGeneration: Long
    ) : WearableNotificationEvent
}
