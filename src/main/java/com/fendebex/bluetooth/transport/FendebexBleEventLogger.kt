/*
 * Turns each transport log event into one space-separated line of key=value pairs and passes it to
 * SbLog at a call chosen by the event's level. Bluetooth addresses are masked before logging: the
 * identity address keeps only its last five characters, and any address inside an attribute value
 * is fully replaced.
 */
package com.fendebex.bluetooth.transport

import com.fendebex.commons.util.SbLog

object FendebexBleEventLogger : BleEventLogger {
    private const val TAG = "NordicBle"
    private const val REDACTED_ADDRESS_LENGTH = 5
    private const val REDACTED_ADDRESS = "**:**:**:**:**:**"
    /**
     * Matches six colon-separated hex pairs in either case.
     */
    private val ADDRESS_PATTERN = Regex("(?i)(?:[0-9a-f]{2}:){5}[0-9a-f]{2}")

    override fun log(event: BleLogEvent) {
        val message = event.toSanitizedMessage()
        when (event.level) {
            BleLogLevel.DEBUG -> SbLog.log(TAG, message)
            BleLogLevel.INFO -> SbLog.logi(TAG, message)
            // Warnings and errors both go through the same cloud logging call.
            BleLogLevel.WARNING -> SbLog.logToCloud(TAG, message)
            BleLogLevel.ERROR -> SbLog.logToCloud(TAG, message)
        }
    }

    private fun BleLogEvent.toSanitizedMessage(): String {
        val parts = mutableListOf<String>()
        parts.add("source=${source}")
        parts.add("event=${event}")
        // Only the last two address bytes are kept.
        identityAddress?.let { address ->
            parts.add("device=**:**:**:**:${address.takeLast(REDACTED_ADDRESS_LENGTH)}")
        }
        // Sorting by key gives events with the same attributes the same field order.
        attributes.toSortedMap().forEach { (key, rawValue) ->
            parts.add("$key=${sanitizeAddresses(rawValue)}")
        }
        return parts.joinToString(" ")
    }

    private fun sanitizeAddresses(input: String): String =
        ADDRESS_PATTERN.replace(input, REDACTED_ADDRESS)
}
