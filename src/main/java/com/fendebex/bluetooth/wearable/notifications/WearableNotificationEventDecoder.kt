/*
 * Turns a raw BLE notification into an incoming-call response when the payload matches, and into
 * null otherwise.
 */
package com.fendebex.bluetooth.wearable.notifications

import com.fendebex.bluetooth.transport.BleNotification

internal object WearableNotificationEventDecoder {
    private const val INCOMING_CALL_RESPONSE = 0xF0.toByte()

    fun decode(notification: BleNotification): WearableNotificationEvent.IncomingCallResponse? {
        val value = notification.value
        return when {
            // The payload must be exactly six bytes starting with the 0xF0 marker, so a five-byte
            // payload gives null. toShort sign-extends the action, so 0xFF becomes -1. Masking
            // with 0xFF keeps UID bytes unsigned, so bytes 00 00 01 02 give 258.
            value.size == 6 && value[0] == INCOMING_CALL_RESPONSE ->
                WearableNotificationEvent.IncomingCallResponse(
                    action = value[1].toShort(),
                    // Bytes 2..5 hold the notification UID, big-endian.
                    notificationUid = value.drop(2).fold(0L) { accumulator, byte ->
                        accumulator shl Byte.SIZE_BITS or (byte.toLong() and 0xFF)
                    },
                    connectionGeneration = notification.connectionGeneration,
                    serviceGeneration = notification.serviceGeneration
                )
            else -> null
        }
    }
}
