/*
 * Reports how a step counter command ended: run on the legacy path, refused for an invalid
 * identity, or claimed with its result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult

sealed interface NordicStepCounterCommandExecutionResult {
    data object LegacyExecuted : NordicStepCounterCommandExecutionResult
    data class InvalidIdentity(val failure: BleFailure) : NordicStepCounterCommandExecutionResult
    data class Claimed(val result: BleResult<Unit>) : NordicStepCounterCommandExecutionResult
}
