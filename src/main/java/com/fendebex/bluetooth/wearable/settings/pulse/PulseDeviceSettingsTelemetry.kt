/*
 * Writes one log event per completed Pulse settings operation, timed by an injected monotonic
 * clock. A caller reads nowMillis() before the operation, then passes that value as
 * startedAtMillis together with the result to logCompletion. From these it derives level, result
 * name and duration, and adds the fixed product and retry attributes.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult

class PulseDeviceSettingsTelemetry(
    private val logger: BleEventLogger,
    private val monotonicClockMillis: () -> Long,
) {
    fun nowMillis(): Long = monotonicClockMillis()

    fun logCompletion(
        operation: String,
        setting: PulseDeviceSetting,
        payloadSize: Int,
        startedAtMillis: Long,
        result: BleResult<*>,
    ) {
        // Success logs SUCCESS; a failure logs the name of its failure code.
        val resultName =
            when (result) {
                is BleResult.Success -> RESULT_SUCCESS
                is BleResult.Failure -> result.failure.code.name
            }
        // Exceptions from the logger or map building are swallowed, so logging failures don't
        // reach the caller.
        runCatching {
            // Success logs at INFO and failure at WARNING; the duration is clamped at zero, so a
            // start of 120 with a clock of 100 logs 0, not -20.
            logger.log(
                BleLogEvent(
                    level =
                        when (result) {
                            is BleResult.Success -> BleLogLevel.INFO
                            is BleResult.Failure -> BleLogLevel.WARNING
                        },
                    source = LOG_SOURCE,
                    event = operation,
                    attributes = mapOf(
                        ATTRIBUTE_SETTING_ID to setting.name,
                        ATTRIBUTE_PRODUCT to PRODUCT_PULSE,
                        ATTRIBUTE_PAYLOAD_SIZE to payloadSize.toString(),
                        ATTRIBUTE_DURATION_MILLIS to (nowMillis() - startedAtMillis).coerceAtLeast(0L).toString(),
                        ATTRIBUTE_RESULT to resultName,
                        ATTRIBUTE_RETRY_COUNT to RETRY_COUNT_NONE,
                    ),
                ),
            )
        }
    }

    private companion object {
        const val LOG_SOURCE = "PulseWearableDeviceSettings"

        const val ATTRIBUTE_SETTING_ID = "setting_id"

        const val ATTRIBUTE_PRODUCT = "product"

        const val ATTRIBUTE_PAYLOAD_SIZE = "payload_size"

        const val ATTRIBUTE_DURATION_MILLIS = "duration_ms"

        const val ATTRIBUTE_RESULT = "result"

        const val ATTRIBUTE_RETRY_COUNT = "retry_count"

        const val PRODUCT_PULSE = "PULSE"

        const val RESULT_SUCCESS = "SUCCESS"

        /**
         * Sent unchanged on every event, since no retry count is passed in.
         */
        const val RETRY_COUNT_NONE = "0"
    }
}
