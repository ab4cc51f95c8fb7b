/*
 * Turns a one-byte notification into a media command, reading the byte as unsigned 0 to 255 and
 * copying the notification's generations; any other length yields null.
 */
package com.fendebex.bluetooth.wearable.media

import com.fendebex.bluetooth.transport.BleNotification

internal object WearableMediaControlEventDecoder {
    fun decode(notification: BleNotification): WearableMediaControlEvent.Command? {
        val commandBytes = notification.value
        if (commandBytes.size != 1) return null
        return WearableMediaControlEvent.Command(
            command = commandBytes[0].toInt() and 0xff,
            connectionGeneration = notification.connectionGeneration,
            serviceGeneration = notification.serviceGeneration,
        )
    }
}
