/*
 * Builds the BleFailure values and log events for device settings operations on one wearable.
 * Every failure factory stamps the identity address and a fixed failure code, and puts the
 * relevant context into string details keyed by the shared constants below. Callers read a start
 * time from nowMillis, run the operation, then pass that time and the resulting BleResult to
 * logCompletion. logCompletion turns them into one INFO or WARNING event. Logging is wrapped so
 * that its exceptions never reach the caller.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleEventLogger
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleLogEvent
import com.fendebex.bluetooth.transport.BleLogLevel
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.WearableProduct

/**
 * Holds one identity for its whole life, so every failure it builds carries the same address.
 */
class DeviceSettingsDiagnostics(
    private val identity: WearableIdentity,
    private val logger: BleEventLogger,
    private val monotonicClockMillis: () -> Long,
) {
    /**
     * Reads the injected clock; callers keep this value and pass it to logCompletion as
     * startedAtMillis, which is subtracted from a later reading.
     */
    fun nowMillis(): Long = monotonicClockMillis()

    /**
     * Marked retryable, unlike closedFailure, which describes a handle that is permanently closed.
     */
    fun notConnectedFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.NOT_CONNECTED,
        diagnosticMessage = "Device settings require an application-ready wearable connection.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
    )

    fun closedFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.CLOSED,
        diagnosticMessage = "The wearable handle is permanently closed.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = false,
    )

    /**
     * The caller's reason becomes the message word for word, and isRetryable is left to
     * BleFailure's default.
     */
    fun unsupportedProductFailure(
        operation: String,
        product: WearableProduct,
        reason: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        diagnosticMessage = reason,
        operation = operation,
        identityAddress = identity.address,
        details = mapOf(DETAIL_PRODUCT to product.name),
    )

    /**
     * The access argument is reported exactly as passed, separately from field.protocolAccess, and
     * firmware is recorded through its toString.
     */
    fun unsupportedFieldFailure(
        context: DeviceSettingsContext,
        field: DeviceSettingsField,
        access: DeviceSettingsFieldAccess,
        operation: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        diagnosticMessage = "This setting is not writable by S-9740 for the connected device.",
        operation = operation,
        identityAddress = identity.address,
        details = mapOf(
            DETAIL_PRODUCT to context.product.name,
            DETAIL_SETTING_ID to field.name,
            DETAIL_FIELD_OWNER to field.owner.name,
            DETAIL_FIELD_ACCESS to access.name,
            DETAIL_FIRMWARE to context.firmware.toString(),
        ),
    )

    /**
     * Carries no product or firmware, only the setting name and its owner.
     */
    fun unsupportedPendingFieldFailure(
        field: DeviceSettingsField,
        operation: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        diagnosticMessage = "This pending setting is owned by another migration ticket.",
        operation = operation,
        identityAddress = identity.address,
        details = mapOf(
            DETAIL_SETTING_ID to field.name,
            DETAIL_FIELD_OWNER to field.owner.name,
        ),
    )

    /**
     * With payloadSize 12 the details are {payload_size=12}; with null they are an empty map.
     */
    fun invalidDataFailure(
        operation: String,
        message: String,
        payloadSize: Int? = null,
    ): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        diagnosticMessage = message,
        operation = operation,
        identityAddress = identity.address,
        details = payloadSize?.let { mapOf(DETAIL_PAYLOAD_SIZE to it.toString()) }
            ?: emptyMap(),
    )

    /**
     * All field names go into one comma-joined detail, so CLOCK_DISPLAY and RAISE_TO_WAKE become
     * CLOCK_DISPLAY,RAISE_TO_WAKE.
     */
    fun confirmationFailure(
        context: DeviceSettingsContext,
        fields: List<DeviceSettingsField>,
        operation: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_CONFIRMATION_FAILED,
        diagnosticMessage = "Device settings readback did not confirm the requested value.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
        details = mapOf(
            DETAIL_PRODUCT to context.product.name,
            DETAIL_SETTING_ID to fields.joinToString(separator = ",") { it.name },
        ),
    )

    /**
     * Reported with the CANCELLED code; the stale_generation detail is what sets it apart from
     * other cancelled failures.
     */
    fun staleGenerationFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.CANCELLED,
        diagnosticMessage = "Device settings operation became stale after a GATT generation change.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
        details = mapOf(DETAIL_STALE_GENERATION to "true"),
    )

    /**
     * The cause is stored as a plain string detail, not as an exception.
     */
    fun persistenceCleanupFailure(
        operation: String,
        cause: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
        diagnosticMessage = "A stale device settings snapshot could not be discarded.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = true,
        details = mapOf(DETAIL_CLEANUP_CAUSE to cause),
    )

    /**
     * Records only the exception's type name; the exception itself is not kept.
     */
    fun repositoryExceptionFailure(
        operation: String,
        exceptionType: String,
    ): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
        diagnosticMessage = "Confirmed device settings could not be stored.",
        operation = operation,
        identityAddress = identity.address,
        details = mapOf(DETAIL_EXCEPTION_TYPE to exceptionType),
    )

    /**
     * Rewraps a repository failure so that only its code name and retry flag remain, while its
     * message, details and address are replaced by this operation's.
     */
    fun repositoryFailure(
        operation: String,
        failure: BleFailure,
    ): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_PERSISTENCE_FAILED,
        diagnosticMessage = "Confirmed device settings could not be stored.",
        operation = operation,
        identityAddress = identity.address,
        isRetryable = failure.isRetryable,
        details = mapOf(DETAIL_REPOSITORY_CODE to failure.code.name),
    )

    /**
     * Emits one log event per settings operation. A missing product is logged as UNRESOLVED, and
     * the result is logged as SUCCESS or as the failure code's name.
     */
    fun logCompletion(
        operation: String,
        settingId: String,
        product: DeviceSettingsProduct?,
        payloadSize: Int,
        retryCount: Int,
        startedAtMillis: Long,
        result: BleResult<*>,
    ) {
        // This when has no else branch, so it must cover every BleResult case; a new case would
        // stop it compiling.
        val resultName = when (result) {
            is BleResult.Success -> RESULT_SUCCESS
            is BleResult.Failure -> result.failure.code.name
        }
        // Logging failures must never affect the settings operation itself.
        runCatching {
            // Everything inside is caught, including the clock read, so a failing logger or clock
            // only drops the event. Duration is now minus start, floored at zero: a start of 1200
            // and a now of 1450 log 250, while a start later than now logs 0.
            logger.log(
                BleLogEvent(
                    level = if (result is BleResult.Success) BleLogLevel.INFO else BleLogLevel.WARNING,
                    source = LOG_SOURCE,
                    event = operation,
                    attributes = mapOf(
                        DETAIL_SETTING_ID to settingId,
                        DETAIL_PRODUCT to (product?.name ?: PRODUCT_UNRESOLVED),
                        DETAIL_PAYLOAD_SIZE to payloadSize.toString(),
                        DETAIL_DURATION_MILLIS to (nowMillis() - startedAtMillis)
                            .coerceAtLeast(0)
                            .toString(),
                        DETAIL_RESULT to resultName,
                        DETAIL_RETRY_COUNT to retryCount.toString(),
                    ),
                ),
            )
        }
    }

    /**
     * Logs a received notification as a snapshot event with a retry count of 0. The start time is
     * read just before logging, so duration_ms measures no operation and stays near 0.
     */
    fun logNotification(
        operation: String,
        product: DeviceSettingsProduct,
        payloadSize: Int,
        result: BleResult<*>,
    ) {
        logCompletion(
            operation = operation,
            settingId = SNAPSHOT_SETTING_ID,
            product = product,
            payloadSize = payloadSize,
            retryCount = 0,
            startedAtMillis = nowMillis(),
            result = result,
        )
    }

    /**
     * These keys are shared by failure details and log attributes, so product, setting_id and
     * payload_size appear under the same names in both.
     */
    companion object {
        private const val LOG_SOURCE = "WearableDeviceSettings"
        /**
         * Public, unlike the other constants; logNotification always logs under this id.
         */
        const val SNAPSHOT_SETTING_ID = "DEVICE_SETTINGS_SNAPSHOT"
        const val EMPTY_MUTATION_SETTING_ID = "EMPTY_MUTATION"
        private const val PRODUCT_UNRESOLVED = "UNRESOLVED"
        private const val RESULT_SUCCESS = "SUCCESS"
        private const val DETAIL_PRODUCT = "product"
        private const val DETAIL_SETTING_ID = "setting_id"
        private const val DETAIL_PAYLOAD_SIZE = "payload_size"
        private const val DETAIL_DURATION_MILLIS = "duration_ms"
        private const val DETAIL_RESULT = "result"
        private const val DETAIL_RETRY_COUNT = "retry_count"
        private const val DETAIL_FIELD_OWNER = "field_owner"
        private const val DETAIL_FIELD_ACCESS = "field_access"
        private const val DETAIL_FIRMWARE = "firmware"
        private const val DETAIL_STALE_GENERATION = "stale_generation"
        private const val DETAIL_CLEANUP_CAUSE = "cleanup_cause"
        private const val DETAIL_EXCEPTION_TYPE = "exception_type"
        private const val DETAIL_REPOSITORY_CODE = "repository_code"
    }
}
