/*
 * Turns Nordic BLE library exceptions, numeric request statuses and disconnection reasons into
 * BleFailure values, each carrying a code, message, operation name and retry flag. fromThrowable
 * dispatches on the exception type and hands RequestFailedException to fromStatus. fromStatus
 * checks fixed negative statuses first and then falls back on the kind of operation. Each public
 * method builds its result through failure, except fromDisconnectionReason, which constructs a
 * BleFailure directly under the CONNECT operation name. Whether a failure is retryable depends on
 * both the status and the operation.
 */
package com.fendebex.bluetooth.transport.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException

internal object NordicBleFailureMapper {

    // Statuses that are retryable only while connecting.
    private val RETRYABLE_CONNECTION_STATUSES = setOf(
        8,
        19,
        22,
        34,
        62,
        133,
        143,
        257,
    )

    /**
     * Branch order matters: TimeoutCancellationException is a CancellationException, so the inner
     * check separates timeouts, which are retryable, from plain cancellations, which are not.
     * Unmatched throwables become UNKNOWN and are not retryable.
     */
    fun fromThrowable(
        throwable: Throwable,
        operation: NordicBleOperation,
        identityAddress: String,
    ): BleFailure =
        when (throwable) {
            is CancellationException ->
                if (throwable is TimeoutCancellationException) {
                    timeout(operation, identityAddress)
                } else {
                    failure(
                        code = BleFailureCode.CANCELLED,
                        operation = operation,
                        identityAddress = identityAddress,
                        diagnosticMessage = "BLE operation was cancelled.",
                    )
                }

            is SecurityException ->
                failure(
                    code = BleFailureCode.PERMISSION_DENIED,
                    operation = operation,
                    identityAddress = identityAddress,
                    diagnosticMessage = "Bluetooth permission was denied.",
                    details = throwable.details(),
                )

            is BluetoothDisabledException ->
                failure(
                    code = BleFailureCode.BLUETOOTH_DISABLED,
                    operation = operation,
                    identityAddress = identityAddress,
                    diagnosticMessage = "Bluetooth became unavailable during the operation.",
                    details = throwable.details(),
                )

            is DeviceDisconnectedException ->
                failure(
                    code = if (operation == NordicBleOperation.CONNECT) {
                        // A disconnect during CONNECT is CONNECTION_FAILED and retryable; during
                        // any other operation it is NOT_CONNECTED and not retryable.
                        BleFailureCode.CONNECTION_FAILED
                    } else {
                        BleFailureCode.NOT_CONNECTED
                    },
                    operation = operation,
                    identityAddress = identityAddress,
                    diagnosticMessage = "The wearable disconnected before the operation completed.",
                    isRetryable = operation == NordicBleOperation.CONNECT,
                    details = throwable.details(),
                )

            is RequestFailedException ->
                fromStatus(
                    status = throwable.status,
                    operation = operation,
                    identityAddress = identityAddress,
                    details = throwable.details(),
                )

            is InvalidRequestException ->
                invalidRequest(operation, identityAddress)

            else ->
                failure(
                    code = BleFailureCode.UNKNOWN,
                    operation = operation,
                    identityAddress = identityAddress,
                    diagnosticMessage = "Unexpected BLE operation failure.",
                    details = throwable.details(),
                )
        }

    /**
     * Exact statuses are checked before the operation-based fallbacks. For example, -5 gives a
     * timeout code and is retryable for any operation, while 62 falls through to an
     * operation-based code and is retryable only when the operation is CONNECT.
     */
    fun fromStatus(
        status: Int,
        operation: NordicBleOperation,
        identityAddress: String,
        details: Map<String, String> = emptyMap(),
    ): BleFailure =
        failure(
            code = when {
                status == -100 ->
                    BleFailureCode.BLUETOOTH_DISABLED

                status == -7 ->
                    BleFailureCode.CANCELLED

                status == -5 ->
                    timeoutCode(operation)

                status == -3 ->
                    BleFailureCode.CHARACTERISTIC_NOT_FOUND

                status == -2 ->
                    BleFailureCode.SERVICE_NOT_FOUND

                status == -1 ->
                    if (operation == NordicBleOperation.CONNECT) {
                        BleFailureCode.CONNECTION_FAILED
                    } else {
                        BleFailureCode.NOT_CONNECTED
                    }

                // For statuses with no exact match, bond operations are checked before CONNECT, so
                // they report BOND_FAILED.
                operation.isBondOperation ->
                    BleFailureCode.BOND_FAILED

                operation == NordicBleOperation.CONNECT ->
                    BleFailureCode.CONNECTION_FAILED

                else ->
                    BleFailureCode.OPERATION_FAILED
            },
            operation = operation,
            identityAddress = identityAddress,
            diagnosticMessage = "Nordic BLE request failed with status $status.",
            platformStatus = status,
            isRetryable = status.isRetryableStatus(operation),
            details = details,
        )

    /**
     * Reason 0 returns null, so callers can treat it as no failure. Retryability is decided
     * separately from the code: reason 10 gives CONNECTION_TIMEOUT and is retryable, while reason
     * 3 gives CONNECTION_FAILED or NOT_CONNECTED and is still retryable.
     */
    fun fromDisconnectionReason(
        reason: Int,
        duringConnect: Boolean,
        identityAddress: String,
    ): BleFailure? {
        if (reason == 0) {
            return null
        }

        val code = when (reason) {
            10 ->
                BleFailureCode.CONNECTION_TIMEOUT
            5 ->
                BleFailureCode.CANCELLED
            4 ->
                BleFailureCode.SERVICE_NOT_FOUND
            else ->
                if (duringConnect) BleFailureCode.CONNECTION_FAILED else BleFailureCode.NOT_CONNECTED
        }

        return BleFailure(
            code = code,
            diagnosticMessage = "BLE connection ended with Nordic reason $reason.",
            operation = NordicBleOperation.CONNECT.eventName,
            identityAddress = identityAddress,
            platformStatus = reason,
            isRetryable = reason == 3 ||
                reason == 10 ||
                reason == -1,
        )
    }

    /**
     * A request that is invalid for the current state is reported as NOT_CONNECTED and is never
     * retryable.
     */
    fun invalidRequest(
        operation: NordicBleOperation,
        identityAddress: String,
    ): BleFailure =
        failure(
            code = BleFailureCode.NOT_CONNECTED,
            operation = operation,
            identityAddress = identityAddress,
            diagnosticMessage = "The BLE request was invalid for the current connection state.",
        )

    /**
     * Always retryable; the code depends on whether the operation is a connection operation.
     */
    fun timeout(
        operation: NordicBleOperation,
        identityAddress: String,
    ): BleFailure =
        failure(
            code = timeoutCode(operation),
            operation = operation,
            identityAddress = identityAddress,
            diagnosticMessage = "BLE operation timed out.",
            isRetryable = true,
        )

    /**
     * The shared builder stores the operation by its eventName. By default there is no platform
     * status, no details, and the failure is not retryable.
     */
    fun failure(
        code: BleFailureCode,
        operation: NordicBleOperation,
        identityAddress: String,
        diagnosticMessage: String,
        platformStatus: Int? = null,
        isRetryable: Boolean = false,
        details: Map<String, String> = emptyMap(),
    ): BleFailure =
        BleFailure(
            code = code,
            diagnosticMessage = diagnosticMessage,
            operation = operation.eventName,
            identityAddress = identityAddress,
            platformStatus = platformStatus,
            isRetryable = isRetryable,
            details = details,
        )

    private fun timeoutCode(operation: NordicBleOperation): BleFailureCode =
        if (operation.isConnectionOperation) {
            BleFailureCode.CONNECTION_TIMEOUT
        } else {
            BleFailureCode.OPERATION_TIMEOUT
        }

    /**
     * -1 is retryable only for CONNECT, while -4, -5 and 143 are retryable for any operation. Any
     * other status is retryable only during CONNECT and only when it is in the set; for example
     * 133 is retryable on CONNECT but not on any other operation.
     */
    private fun Int.isRetryableStatus(operation: NordicBleOperation): Boolean =
        when (this) {
            -1 ->
                operation == NordicBleOperation.CONNECT
            -4,
            -5,
            ->
                true
            143 -> true
            else ->
                operation == NordicBleOperation.CONNECT && this in RETRYABLE_CONNECTION_STATUSES
        }

    /**
     * Records only the exception's simple class name, never its message.
     */
    private fun Throwable.details(): Map<String, String> =
        mapOf("exception" to javaClass.simpleName)
}
