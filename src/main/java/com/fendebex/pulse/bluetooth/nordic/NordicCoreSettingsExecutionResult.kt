package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsUpdateOutcome

/**
 * Product-layer execution boundary for core settings.
 *
 * A claimed Nordic write carries its outcome in [result].
 */
sealed interface NordicCoreSettingsExecutionResult {
    /**
     * Carries no outcome, unlike Claimed.
     */
    data object LegacyExecuted : NordicCoreSettingsExecutionResult

    /** A product identity/contract violation. */
    data class InvalidIdentity(
        val failure: BleFailure,
    ) : NordicCoreSettingsExecutionResult

    /**
     * Holds the outcome of the claimed write; identity violations use InvalidIdentity instead.
     */
    data class Claimed(
        val result: BleResult<DeviceSettingsUpdateOutcome>,
    ) : NordicCoreSettingsExecutionResult
}
