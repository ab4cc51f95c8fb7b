/*
 * Decides whether a Core-family settings command may run now, and whether it still may while it
 * runs. resolve reads the wearable device state flow and the BLE connection state, then returns a
 * context holding the profile, the GATT characteristic and the operation. resolveStaged does the
 * same for a profile the caller holds, with the caller's isCurrentGeneration check taking the
 * place of the wearable state. The context can be rechecked with currentFailure or
 * currentStagedFailure, which return null while it is still valid. options() then gives the
 * transport the profile's expected generations, and every refusal is returned as a BleFailure
 * rather than thrown.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.transport.BleConnection
import com.fendebex.bluetooth.transport.BleConnectionState
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleOperationOptions
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableConnectionState
import com.fendebex.bluetooth.wearable.WearableDeviceState
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.WearableProduct

import kotlinx.coroutines.flow.StateFlow

/**
 * handleSessionId ties admitted profiles to this handle, and a profile from another session counts
 * as stale; isClosed is polled at the start of every check, so closing takes effect on the next
 * call.
 */
internal class CoreDeviceSettingsCommandAdmission(
    private val handleSessionId: Long,
    private val connection: BleConnection,
    private val deviceState: StateFlow<WearableDeviceState>,
    private val operationTimeoutMillis: Long,
    private val isClosed: () -> Boolean,
) {
    /**
     * Checks run in this order: closed, wearable READY, profile present, a route for the product
     * and command, profile generations matching the wearable state, BLE READY, equal connection
     * and service generations, then the characteristic's service discovered. The operation
     * argument is copied into the failures and the context, separately from command.operation.
     */
    fun resolve(
        command: CoreDeviceSettingsCommand,
        operation: String,
    ): BleResult<CoreDeviceSettingsCommandContext> {
        if (isClosed()) return BleResult.Failure(closedFailure(operation))

        // Each flow's value is read once, so every check in this call sees one snapshot of the
        // wearable state and, below, one of the connection; the two flows can disagree, which is
        // why generations are compared across them.
        val wearableState = deviceState.value
        if (wearableState.connectionState != WearableConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure(operation))
        }
        // A READY wearable without a profile gives a non-retryable INVALID_STATE failure.
        val profile = wearableState.profile
            ?: return BleResult.Failure(invalidProfileFailure(operation))
        val characteristic =
            CoreDeviceSettingsCommandGattRoute.characteristicFor(profile.product, command)
                ?: return BleResult.Failure(unsupportedProductFailure(profile.product, operation))
        // Because the route lookup comes first, an unsupported product is reported as
        // UNSUPPORTED_DEVICE_SETTING even when its profile is also stale.
        if (!matchesWearableGeneration(wearableState, profile)) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        val connectionSnapshot = connection.state.value
        if (connectionSnapshot.connectionState != BleConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure(operation))
        }
        // Example: a profile built on connection generation 3, while the transport has reconnected
        // on generation 4, fails here as stale even though both sides report READY.
        if (
            connectionSnapshot.connectionGeneration != profile.connectionGeneration ||
                connectionSnapshot.serviceGeneration != profile.serviceGeneration
        ) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        if (characteristic.serviceUuid !in connectionSnapshot.discoveredServiceUuids) {
            return BleResult.Failure(missingServiceFailure(operation))
        }
        return BleResult.Success(
            CoreDeviceSettingsCommandContext(
                profile = profile,
                characteristic = characteristic,
                operation = operation,
            ),
        )
    }

    /**
     * For a profile the caller holds, the session check and isCurrentGeneration replace the
     * wearable READY and generation checks. isCurrentGeneration is called once before the
     * transport snapshot is read and once after it.
     */
    fun resolveStaged(
        profile: DeviceProfileSnapshot,
        command: CoreDeviceSettingsCommand,
        operation: String,
        isCurrentGeneration: () -> Boolean,
    ): BleResult<CoreDeviceSettingsCommandContext> {
        if (isClosed()) return BleResult.Failure(closedFailure(operation))
        if (!matchesStagedGeneration(profile, isCurrentGeneration)) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        val characteristic =
            CoreDeviceSettingsCommandGattRoute.characteristicFor(profile.product, command)
                ?: return BleResult.Failure(unsupportedProductFailure(profile.product, operation))
        val connectionSnapshot = connection.state.value
        if (connectionSnapshot.connectionState != BleConnectionState.READY) {
            return BleResult.Failure(notConnectedFailure(operation))
        }
        if (
            connectionSnapshot.connectionGeneration != profile.connectionGeneration ||
                connectionSnapshot.serviceGeneration != profile.serviceGeneration
        ) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        if (characteristic.serviceUuid !in connectionSnapshot.discoveredServiceUuids) {
            return BleResult.Failure(missingServiceFailure(operation))
        }
        // The staged generation may have moved on while the transport was checked.
        if (!isCurrentGeneration()) {
            return BleResult.Failure(staleGenerationFailure(operation))
        }
        return BleResult.Success(
            CoreDeviceSettingsCommandContext(
                profile = profile,
                characteristic = characteristic,
                operation = operation,
            ),
        )
    }

    /**
     * Rechecks a context from resolve and returns null while it is still valid. Any change other
     * than closing, such as a lost profile, a changed product, a dropped connection or a missing
     * service, returns the retryable stale-generation CANCELLED failure, not NOT_CONNECTED or
     * SERVICE_NOT_FOUND.
     */
    fun currentFailure(context: CoreDeviceSettingsCommandContext): BleFailure? {
        if (isClosed()) return closedFailure(context.operation)
        val wearableState = deviceState.value
        val profile = wearableState.profile
            ?: return staleGenerationFailure(context.operation)
        if (
            wearableState.connectionState != WearableConnectionState.READY ||
                profile.product != context.profile.product ||
                !matchesWearableGeneration(wearableState, profile) ||
                profile.connectionGeneration != context.profile.connectionGeneration ||
                profile.serviceGeneration != context.profile.serviceGeneration
        ) {
            return staleGenerationFailure(context.operation)
        }
        val connectionSnapshot = connection.state.value
        return if (
            connectionSnapshot.connectionState == BleConnectionState.READY &&
                connectionSnapshot.connectionGeneration == context.profile.connectionGeneration &&
                connectionSnapshot.serviceGeneration == context.profile.serviceGeneration &&
                context.characteristic.serviceUuid in connectionSnapshot.discoveredServiceUuids
        ) {
            null
        } else {
            staleGenerationFailure(context.operation)
        }
    }

    /**
     * Staged counterpart of currentFailure: it checks the session and isCurrentGeneration once,
     * then the transport snapshot, without the second isCurrentGeneration call that resolveStaged
     * makes.
     */
    fun currentStagedFailure(
        context: CoreDeviceSettingsCommandContext,
        isCurrentGeneration: () -> Boolean,
    ): BleFailure? {
        if (isClosed()) return closedFailure(context.operation)
        if (!matchesStagedGeneration(context.profile, isCurrentGeneration)) {
            return staleGenerationFailure(context.operation)
        }
        val connectionSnapshot = connection.state.value
        return if (
            connectionSnapshot.connectionState == BleConnectionState.READY &&
                connectionSnapshot.connectionGeneration == context.profile.connectionGeneration &&
                connectionSnapshot.serviceGeneration == context.profile.serviceGeneration &&
                context.characteristic.serviceUuid in connectionSnapshot.discoveredServiceUuids
        ) {
            null
        } else {
            staleGenerationFailure(context.operation)
        }
    }

    /**
     * Passes the context's connection and service generations, the same values admission compared
     * against, together with the configured timeout.
     */
    fun options(context: CoreDeviceSettingsCommandContext): BleOperationOptions {
        return BleOperationOptions(
            timeoutMillis = operationTimeoutMillis,
            expectedConnectionGeneration = context.profile.connectionGeneration,
            expectedServiceGeneration = context.profile.serviceGeneration,
        )
    }

    /**
     * Names command.operation rather than a per-call operation string, and is not retryable.
     */
    fun invalidRequestFailure(command: CoreDeviceSettingsCommand): BleFailure {
        return failure(
            code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
            message = "The Core-family command value is invalid.",
            operation = command.operation,
        )
    }

    /**
     * True only when the profile belongs to this handle's session and its connection and service
     * generations equal those on the wearable state it was read from.
     */
    private fun matchesWearableGeneration(
        wearableState: WearableDeviceState,
        profile: DeviceProfileSnapshot,
    ): Boolean {
        return profile.handleSessionId == handleSessionId &&
            profile.connectionGeneration == wearableState.connectionGeneration &&
            profile.serviceGeneration == wearableState.serviceGeneration
    }

    /**
     * The session check runs first, so isCurrentGeneration is not called for a profile from
     * another session.
     */
    private fun matchesStagedGeneration(
        profile: DeviceProfileSnapshot,
        isCurrentGeneration: () -> Boolean,
    ): Boolean {
        return profile.handleSessionId == handleSessionId && isCurrentGeneration()
    }

    private fun notConnectedFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.NOT_CONNECTED,
        message = "A ready Core-family wearable connection is required.",
        operation = operation,
        retryable = true,
    )

    private fun invalidProfileFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.INVALID_STATE,
        message = "A ready Core-family device profile is required.",
        operation = operation,
    )

    private fun unsupportedProductFailure(
        product: WearableProduct,
        operation: String,
    ): BleFailure = failure(
        code = BleFailureCode.UNSUPPORTED_DEVICE_SETTING,
        message = "This command is unavailable for the connected product.",
        operation = operation,
        details = mapOf(DETAIL_PRODUCT to product.name),
    )

    private fun missingServiceFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.SERVICE_NOT_FOUND,
        message = "The Core-family operation service is unavailable.",
        operation = operation,
        retryable = true,
    )

    /**
     * Uses the CANCELLED code with retryable set and a stale_generation detail of "true", which
     * sets it apart from other CANCELLED failures.
     */
    private fun staleGenerationFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.CANCELLED,
        message = "The Core-family command belongs to a stale GATT generation.",
        operation = operation,
        retryable = true,
        details = mapOf(DETAIL_STALE_GENERATION to "true"),
    )

    private fun closedFailure(operation: String): BleFailure = failure(
        code = BleFailureCode.CLOSED,
        message = "The Core-family command executor is closed.",
        operation = operation,
    )

    /**
     * retryable defaults to false and details to empty; in this class only the not-connected,
     * missing-service and stale-generation failures set retryable.
     */
    private fun failure(
        code: BleFailureCode,
        message: String,
        operation: String,
        retryable: Boolean = false,
        details: Map<String, String> = emptyMap(),
    ): BleFailure = BleFailure(
        code = code,
        diagnosticMessage = message,
        operation = operation,
        isRetryable = retryable,
        details = details,
    )

    private companion object {
        const val DETAIL_PRODUCT = "product"
        const val DETAIL_STALE_GENERATION = "stale_generation"
    }
}
