/*
 * Admits Pulse settings operations only when two separate state sources agree: the wearable device
 * state flow and the BLE connection's own state. resolve runs ordered checks and returns either
 * the first failure or a context holding the profile and firmware it saw. isCurrent later
 * re-checks a held context against both live sources, and options turns a context into BLE
 * operation options pinned to that context's generations. The failure builders give callers one
 * place to create typed failures with the operation name, retry flag and detail keys. The isClosed
 * callback makes both checks fail first.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import kotlinx.coroutines.flow.StateFlow

/** Validates that Pulse settings traffic still targets the current ready wearable generation. */
internal class PulseDeviceSettingsAdmission(
    private val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long,
    private val isClosed: () -> Boolean,
) {
    /**
     * The first failed check decides the result, so the order matters. For example, a wearable
     * that is not READY reports not-connected even if its profile is also the wrong product.
     */
    fun resolve(
        operation: String,
        requiresStatusLightSupport: Boolean = false,
    ): BleResult<PulseDeviceSettingsContext> {
        if (isClosed()) return BleResult.Failure(closedFailure(operation))
        // The value is read once, so every wearable check below sees the same snapshot even if the
        // flow emits in the meantime.
        val wearableState = deviceState.value
        if (wearableState.connectionState != WearableConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure(operation))
        }
        val profile = wearableState.profile
            ?: return BleResult.Failure(
                invalidStateFailure(operation, "A ready Pulse profile is required."),
            )
        if (profile.product != WearableProduct.PULSE) {
            return BleResult.Failure(unsupportedProductFailure(operation, profile.product))
        }
        // The profile must belong to this admission's handle session and match the wearable
        // state's generations; a mismatch is reported as stale, not as not-connected.
        if (!profile.matchesWearableGeneration(wearableState)) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        // The BLE connection is a second state source and can lag or lead the wearable state, so
        // it needs its own READY and generation checks.
        val bleState = connection.state.value
        if (bleState.connectionState != BleConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure(operation))
        }
        // Example: a profile built at connection generation 4 while the link reports 5 fails here
        // as stale and retryable, even though both sources report READY.
        if (
            bleState.connectionGeneration != profile.connectionGeneration ||
            bleState.serviceGeneration != profile.serviceGeneration
        ) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        // The command service must be discovered on the current GATT generation; isCurrent repeats
        // this check.
        if (
            PulseDeviceSettingsGattRoute.commandCharacteristic.serviceUuid !in
                bleState.discoveredServiceUuids
        ) {
            return BleResult.Failure(missingGattFailure(operation))
        }
        val firmware = profile.firmwareRevision
        // Only status-light operations check firmware. An unknown revision counts as unsupported,
        // and a revision equal to the minimum passes because the test is strictly less-than.
        if (
            requiresStatusLightSupport &&
            (
                firmware == null ||
                    firmware < MINIMUM_STATUS_LIGHT_FIRMWARE
            )
        ) {
            return BleResult.Failure(unsupportedFirmwareFailure(operation, firmware))
        }
        // The firmware captured here lets isCurrent detect a firmware change between admission and
        // use.
        return BleResult.Success(
            PulseDeviceSettingsContext(
                profile = profile,
                firmware = firmware,
            ),
        )
    }

    /**
     * Compares live state with a context captured earlier, so closure, a reconnect, service
     * rediscovery or a firmware change in between makes it false. It does not re-check the
     * status-light firmware minimum, only that the firmware has not changed.
     */
    fun isCurrent(context: PulseDeviceSettingsContext): Boolean {
        if (isClosed()) return false
        val wearableState = deviceState.value
        // A missing profile returns false like every other mismatch; callers cannot tell the
        // causes apart.
        val profile = wearableState.profile ?: return false
        if (
            wearableState.connectionState != WearableConnectionState.READY ||
            profile.product != WearableProduct.PULSE ||
            profile.firmwareRevision != context.firmware ||
            !profile.matchesWearableGeneration(wearableState) ||
            profile.connectionGeneration != context.profile.connectionGeneration ||
            profile.serviceGeneration != context.profile.serviceGeneration
        ) {
            return false
        }
        val bleState = connection.state.value
        // BLE generations are compared with the context. Because the live profile was already
        // required to equal the context, this also ties BLE state to the live profile.
        return bleState.connectionState == BleConnectionState.READY &&
            bleState.connectionGeneration == context.profile.connectionGeneration &&
            bleState.serviceGeneration == context.profile.serviceGeneration &&
            PulseDeviceSettingsGattRoute.commandCharacteristic.serviceUuid in
            bleState.discoveredServiceUuids
    }

    /**
     * Passes the context's generations to the BLE layer as the expected ones. Every operation from
     * this instance uses the same timeout.
     */
    fun options(context: PulseDeviceSettingsContext): BleOperationOptions = BleOperationOptions(
        timeoutMillis = operationTimeoutMillis,
        expectedConnectionGeneration = context.profile.connectionGeneration,
        expectedServiceGeneration = context.profile.serviceGeneration,
    )

    /**
     * These builders are public so callers can report later errors in the same shape. Builders
     * that do not set isRetryable leave BleFailure's default in place.
     */
    fun notConnectedFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.NOT_CONNECTED,
        diagnosticMessage = "Pulse settings require a ready wearable connection.",
        operation = operation,
        isRetryable = true,
    )

    fun closedFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.CLOSED,
        diagnosticMessage = "The Pulse settings executor is closed.",
        operation = operation,
    )

    fun invalidStateFailure(operation: String, message: String): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_STATE,
        diagnosticMessage = message,
        operation = operation,
    )

    fun invalidRequestFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        diagnosticMessage = "The Pulse setting value is invalid.",
        operation = operation,
    )

    /**
     * Only the product name goes into the details map.
     */
    fun unsupportedProductFailure(
        operation: String,
        product: WearableProduct,
    ): BleFailure = BleFailure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        diagnosticMessage = "Pulse settings commands are unavailable for this product.",
        operation = operation,
        details = mapOf(DETAIL_PRODUCT to product.name),
    )

    /**
     * The details carry the minimum version and only whether a firmware revision was known, never
     * the actual revision.
     */
    fun unsupportedFirmwareFailure(
        operation: String,
        firmware: ProfileVersion?,
    ): BleFailure = BleFailure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        diagnosticMessage = "Pulse status-light settings require supported firmware.",
        operation = operation,
        details = mapOf(
            DETAIL_MINIMUM_FIRMWARE to MINIMUM_STATUS_LIGHT_FIRMWARE.toString(),
            DETAIL_FIRMWARE_AVAILABLE to (firmware != null).toString(),
        ),
    )

    fun missingGattFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.SERVICE_NOT_FOUND,
        diagnosticMessage = "The Pulse command service is unavailable for this GATT generation.",
        operation = operation,
        isRetryable = true,
    )

    /**
     * A stale generation is reported with the CANCELLED code and marked retryable; calling resolve
     * again reads the newer generation.
     */
    fun staleGenerationFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.CANCELLED,
        diagnosticMessage = "The Pulse settings operation belongs to a stale GATT generation.",
        operation = operation,
        isRetryable = true,
    )

    fun responseTimeoutFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.OPERATION_TIMEOUT,
        diagnosticMessage = "The Pulse status-light response did not arrive before timeout.",
        operation = operation,
        isRetryable = true,
    )

    fun malformedResponseFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        diagnosticMessage = "The Pulse status-light response was malformed.",
        operation = operation,
        isRetryable = true,
    )

    fun confirmationFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_CONFIRMATION_FAILED,
        diagnosticMessage = "Pulse status-light readback did not confirm the requested state.",
        operation = operation,
        isRetryable = true,
    )

    /**
     * Uses the same code as confirmationFailure, but adds a reconnect_required detail with the
     * string value "true".
     */
    fun uncertainStatusGenerationFailure(operation: String): BleFailure = BleFailure(
        code = BleFailureCode.DEVICE_SETTING_CONFIRMATION_FAILED,
        diagnosticMessage = "Pulse status response ordering is uncertain until the device reconnects.",
        operation = operation,
        isRetryable = true,
        details = mapOf(DETAIL_RECONNECT_REQUIRED to "true"),
    )

    /**
     * Inside this extension, an unqualified handleSessionId resolves to the profile's own
     * property, so the admission's session id needs the this@ qualifier.
     */
    private fun DeviceProfileSnapshot.matchesWearableGeneration(
        wearableState: WearableDeviceState,
    ): Boolean = handleSessionId == this@PulseDeviceSettingsAdmission.handleSessionId &&
        connectionGeneration == wearableState.connectionGeneration &&
        serviceGeneration == wearableState.serviceGeneration

    private companion object {
        /**
         * The lowest firmware allowed for status-light operations: compared with < in resolve and
         * reported as a string in the unsupportedFirmwareFailure details.
         */
        val MINIMUM_STATUS_LIGHT_FIRMWARE = ProfileVersion(1, 0, 23)
        const val DETAIL_PRODUCT = "product"
        const val DETAIL_MINIMUM_FIRMWARE = "minimum_firmware"
        const val DETAIL_FIRMWARE_AVAILABLE = "firmware_available"
        const val DETAIL_RECONNECT_REQUIRED = "reconnect_required"
    }
}
