/*
 * Decides whether an App Dock operation may run now by checking the executor's closed flag, the
 * wearable device state and the BLE connection state, and builds the failures callers report.
 * resolve runs the checks in a fixed order and, on success, captures the profile and
 * characteristic in a context. isCurrent later re-checks that context against fresh state, and
 * options turns it into operation options that carry the same generations. Each failure has a
 * fixed code, message and retry flag, and its details hold at most the product name, the payload
 * size or firmware facts.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.transport.BleCharacteristic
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

/**
 * Admissibility and stable diagnostics for ready Core-family GATT App Dock settings.
 */
internal class CoreAppDockSettingsAdmission(
    private val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long,
    private val isClosed: () -> Boolean,
) {

    /**
     * Reads the closed flag and the device state once at the start, so all wearable-side checks
     * see one snapshot. The BLE connection state is read only after those checks pass.
     */
    fun resolve(operation: String): BleResult<CoreAppDockSettingsContext> {
        val executorClosed = isClosed()
        val currentState = deviceState.value
        val profile = currentState.profile
        // Null when there is no profile or the product has no App Dock route.
        val characteristic = profile?.product?.let(CoreAppDockGattRoute::characteristicFor)
        val firmwareVersion = profile?.firmwareRevision

        // The checks run in a fixed order; the first one that fails is reported.
        return when {
            executorClosed -> BleResult.Failure(closedFailure(operation))
            currentState.connectionState != WearableConnectionState.READY -> BleResult.Failure(
                notConnectedFailure(operation),
            )
            profile == null -> BleResult.Failure(invalidStateFailure(operation))
            // The profile is known to be non-null here, so its product can go into the
            // diagnostics.
            characteristic == null -> BleResult.Failure(
                unsupportedProductFailure(operation, profile.product),
            )
            // Rejects a profile from another handle session, or one whose generations differ from
            // those on the device state.
            !matchesWearableGeneration(currentState, profile) -> BleResult.Failure(
                staleGenerationFailure(operation),
            )
            // A missing version fails the same way as an old one; the failure records only whether
            // a version existed.
            firmwareVersion == null || firmwareVersion < MINIMUM_FIRMWARE -> BleResult.Failure(
                unsupportedFirmwareFailure(operation, firmwareVersion),
            )
            else -> {
                // The BLE connection state is a separate source, so it must also be READY and
                // agree with the profile's generations.
                val connectionState = connection.state.value
                when {
                    connectionState.connectionState != BleConnectionState.READY -> {
                        BleResult.Failure(notConnectedFailure(operation))
                    }
                    // If either generation differs from the profile's, the result is the retryable
                    // CANCELLED failure, not not-connected.
                    connectionState.connectionGeneration != profile.connectionGeneration ||
                        connectionState.serviceGeneration != profile.serviceGeneration -> {
                        BleResult.Failure(staleGenerationFailure(operation))
                    }
                    // Only the service UUID is checked against the discovered services; the
                    // characteristic itself is not.
                    characteristic.serviceUuid !in connectionState.discoveredServiceUuids -> {
                        BleResult.Failure(missingGattFailure(operation))
                    }
                    else -> BleResult.Success(
                        CoreAppDockSettingsContext(
                            profile = profile,
                            characteristic = characteristic,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Re-checks a context from resolve against fresh state and returns only a Boolean, so the
     * caller picks any failure. Product, firmware, generations and the resolved characteristic
     * must all be unchanged.
     */
    fun isCurrent(context: CoreAppDockSettingsContext): Boolean {
        if (isClosed()) return false
        val currentState = deviceState.value
        val profile = currentState.profile ?: return false
        if (
            currentState.connectionState != WearableConnectionState.READY ||
            profile.product != context.profile.product ||
            profile.firmwareRevision != context.profile.firmwareRevision ||
            !matchesWearableGeneration(currentState, profile) ||
            profile.connectionGeneration != context.profile.connectionGeneration ||
            profile.serviceGeneration != context.profile.serviceGeneration ||
            CoreAppDockGattRoute.characteristicFor(profile.product) != context.characteristic
        ) {
            return false
        }

        // Mirrors the BLE-side checks in resolve, but compares against the context's generations.
        val connectionState = connection.state.value
        return connectionState.connectionState == BleConnectionState.READY &&
            connectionState.connectionGeneration == context.profile.connectionGeneration &&
            connectionState.serviceGeneration == context.profile.serviceGeneration &&
            context.characteristic.serviceUuid in connectionState.discoveredServiceUuids
    }

    /**
     * Pairs the constructor's timeout with the generations captured in the context.
     */
    fun options(context: CoreAppDockSettingsContext): BleOperationOptions = BleOperationOptions(
        timeoutMillis = operationTimeoutMillis,
        expectedConnectionGeneration = context.profile.connectionGeneration,
        expectedServiceGeneration = context.profile.serviceGeneration,
    )

    /**
     * Retryable, unlike the closed, invalid-state and unsupported failures, which keep the default
     * of false.
     */
    fun notConnectedFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.NOT_CONNECTED,
        operation = operation,
        message = "App Dock settings require a ready wearable connection.",
        retryable = true,
    )

    fun closedFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.CLOSED,
        operation = operation,
        message = "The Core-family App Dock executor is closed.",
    )

    fun invalidStateFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.INVALID_STATE,
        operation = operation,
        message = "A ready Core-family profile is required for App Dock settings.",
    )

    fun unsupportedProductFailure(
        operation: String,
        product: WearableProduct,
    ): BleFailure = failure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        operation = operation,
        message = "App Dock settings are unavailable for this product.",
        diagnosticInfo = mapOf(DETAIL_PRODUCT to product.name),
    )

    /**
     * Reports the minimum version and whether any firmware version was known, never the device's
     * own version.
     */
    fun unsupportedFirmwareFailure(
        operation: String,
        firmware: ProfileVersion?,
    ): BleFailure = failure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        operation = operation,
        message = "App Dock settings require supported Core-family firmware.",
        diagnosticInfo = mapOf(
            DETAIL_MINIMUM_FIRMWARE to MINIMUM_FIRMWARE.toString(),
            DETAIL_FIRMWARE_AVAILABLE to (firmware != null).toString(),
        ),
    )

    /**
     * Retryable; it is used when the route's service is not among the discovered services.
     */
    fun missingGattFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.SERVICE_NOT_FOUND,
        operation = operation,
        message = "The Core-family operation service is unavailable for this GATT generation.",
        retryable = true,
    )

    /**
     * Stale generations use the CANCELLED code and are marked retryable.
     */
    fun staleGenerationFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.CANCELLED,
        operation = operation,
        message = "The App Dock operation belongs to a stale GATT generation.",
        retryable = true,
    )

    /**
     * Records only the size of the rejected payload.
     */
    fun invalidPayloadFailure(
        operation: String,
        payloadSize: Int,
    ): BleFailure = failure(
        code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
        operation = operation,
        message = "The App Dock characteristic returned a malformed payload.",
        diagnosticInfo = mapOf(DETAIL_PAYLOAD_SIZE to payloadSize.toString()),
    )

    /**
     * Retryable; it carries the product name for the failed readback comparison.
     */
    fun confirmationFailure(
        operation: String,
        product: WearableProduct,
    ): BleFailure = failure(
        code = BleFailureCode.DEVICE_SETTING_CONFIRMATION_FAILED,
        operation = operation,
        message = "App Dock readback did not confirm the requested configuration.",
        retryable = true,
        diagnosticInfo = mapOf(DETAIL_PRODUCT to product.name),
    )

    /**
     * True only when the profile belongs to this handle's session and its connection and service
     * generations equal those on the device state.
     */
    private fun matchesWearableGeneration(
        currentState: WearableDeviceState,
        profile: DeviceProfileSnapshot,
    ): Boolean = profile.handleSessionId == handleSessionId &&
        profile.connectionGeneration == currentState.connectionGeneration &&
        profile.serviceGeneration == currentState.serviceGeneration

    /**
     * Unless the caller says otherwise, a failure is not retryable and has no details; the message
     * becomes the diagnostic message.
     */
    private fun failure(
        code: BleFailureCode,
        operation: String,
        message: String,
        retryable: Boolean = false,
        diagnosticInfo: Map<String, String> = emptyMap(),
    ): BleFailure = BleFailure(
        code = code,
        diagnosticMessage = message,
        operation = operation,
        isRetryable = retryable,
        details = diagnosticInfo,
    )

    private companion object {
        const val DETAIL_FIRMWARE_AVAILABLE = "firmware_available"
        const val DETAIL_MINIMUM_FIRMWARE = "minimum_firmware"
        const val DETAIL_PAYLOAD_SIZE = "payload_size"
        const val DETAIL_PRODUCT = "product"

        // Its toString value goes into the minimum_firmware detail.
        val MINIMUM_FIRMWARE = ProfileVersion(major = 1, minor = 6, patch = 0)
    }
}
