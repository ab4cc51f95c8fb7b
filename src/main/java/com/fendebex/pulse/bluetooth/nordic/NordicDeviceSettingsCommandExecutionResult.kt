/*
 * Outcome of running a major device settings command, generic over the claimed result type.
 * Because of out variance, the variants typed with Nothing fit any expected result type T.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult

/**
 * Product-layer execution boundary for major device settings.
 */
sealed interface NordicDeviceSettingsCommandExecutionResult<out T> {
    data object LegacyExecuted : NordicDeviceSettingsCommandExecutionResult<Nothing>

    /** A product identity/contract violation. */
    data class InvalidIdentity(
        val failure: BleFailure,
    ) : NordicDeviceSettingsCommandExecutionResult<Nothing>

    data class Claimed<T>(
        val result: BleResult<T>,
    ) : NordicDeviceSettingsCommandExecutionResult<T>
}
