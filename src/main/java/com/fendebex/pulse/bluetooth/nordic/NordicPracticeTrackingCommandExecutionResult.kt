/*
 * Result of running a practice tracking command: either the claimed BLE result or a failure for an
 * invalid identity.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult
import kotlin.Unit

sealed interface NordicPracticeTrackingCommandExecutionResult {
    data class Claimed(val result: BleResult<Unit>) : NordicPracticeTrackingCommandExecutionResult
    data class InvalidIdentity(val failure: BleFailure) : NordicPracticeTrackingCommandExecutionResult
}
