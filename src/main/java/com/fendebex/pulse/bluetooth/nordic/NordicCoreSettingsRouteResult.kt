/*
 * Tells whether a Nordic core settings route took a request. NotClaimed leaves the request to
 * another path, InvalidIdentity carries the contract failure, and Claimed wraps the BLE result of
 * the write.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsUpdateOutcome

sealed interface NordicCoreSettingsRouteResult {
    data object NotClaimed : NordicCoreSettingsRouteResult

    /** A product identity/contract violation. */
    data class InvalidIdentity(
        val failure: BleFailure,
    ) : NordicCoreSettingsRouteResult

    data class Claimed(
        val result: BleResult<DeviceSettingsUpdateOutcome>,
    ) : NordicCoreSettingsRouteResult
}
