/*
 * Outcome of a notification gateway call. Claimed wraps the BLE transport result, and
 * InvalidIdentity carries a BleFailure instead.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import kotlin.Unit

sealed interface NordicNotificationExecutionResult {
    data class Claimed(val result: BleResult<Unit>) : NordicNotificationExecutionResult

    data class InvalidIdentity(val failure: BleFailure) : NordicNotificationExecutionResult
}
