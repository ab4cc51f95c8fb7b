/*
 * Models a media command outcome: either claimed, carrying the BleResult of the attempt, or
 * rejected for an invalid identity, carrying its failure.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult

sealed interface NordicMediaExecutionResult {
    data class Claimed(val result: BleResult<Unit>) : NordicMediaExecutionResult

    data class InvalidIdentity(val failure: BleFailure) : NordicMediaExecutionResult
}
