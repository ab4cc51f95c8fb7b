/*
 * Records one structured log event when an app dock settings operation finishes, tagging it with
 * product, payload size, elapsed time and result. Callers take a start time from nowMillis before
 * the operation and pass it back to logCompletion, so both readings come from the same injected
 * monotonic clock.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.profile.WearableProduct

internal class CoreAppDockSettingsTelemetry(
    private val logger: BleEventLogger,
    private val monotonicClockMillis: () -> Long,
) {
    /**
     * Exposed so callers stamp startedAtMillis with the same clock that logCompletion subtracts
     * from.
     */
    fun nowMillis(): Long = monotonicClockMillis()

    fun logCompletion(
        operation: String,
        product: WearableProduct?,
        payloadSize: Int,
        startedAtMillis: Long,
        result: BleResult<*>,
    ) {
        // Success maps to a fixed label, while a failure reports its failure code's enum name.
        val resultCode = when (result) {
            is BleResult.Success -> RESULT_SUCCESS
            is BleResult.Failure -> result.failure.code.name
        }
        // Any exception from the logger is swallowed, so telemetry never turns a finished
        // operation into a thrown error.
        runCatching {
            // Duration is clamped at zero: a start of 1000 with now at 1250 gives "250", and a
            // start later than now gives "0". The retry_count attribute is always "0".
            logger.log(
                BleLogEvent(
                    level = if (result is BleResult.Success) {
                        BleLogLevel.INFO
                    } else {
                        BleLogLevel.WARNING
                    },
                    source = LOG_SOURCE,
                    event = operation,
                    attributes = mapOf(
                        DETAIL_SETTING_ID to SETTING_ID_APP_DOCK,
                        DETAIL_PRODUCT to (product?.name ?: PRODUCT_UNRESOLVED),
                        DETAIL_PAYLOAD_SIZE to payloadSize.toString(),
                        DETAIL_DURATION_MILLIS to
                            (nowMillis() - startedAtMillis).coerceAtLeast(0L).toString(),
                        DETAIL_RESULT to resultCode,
                        DETAIL_RETRY_COUNT to NO_RETRIES,
                    ),
                ),
            )
        }
    }

    private companion object {
        const val LOG_SOURCE = "CoreAppDockSettings"
        const val SETTING_ID_APP_DOCK = "APP_DOCK_CONFIGURATION"
        const val PRODUCT_UNRESOLVED = "UNRESOLVED"
        const val NO_RETRIES = "0"
        const val DETAIL_PRODUCT = "product"
        const val DETAIL_SETTING_ID = "setting_id"
        const val DETAIL_PAYLOAD_SIZE = "payload_size"
        const val DETAIL_DURATION_MILLIS = "duration_ms"
        const val DETAIL_RESULT = "result"
        const val DETAIL_RETRY_COUNT = "retry_count"
        const val RESULT_SUCCESS = "SUCCESS"
    }
}
