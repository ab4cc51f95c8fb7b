/*
 * Models a metronome command outcome in three cases: run by the legacy path without a result,
 * claimed with a typed BleResult, or rejected for an invalid identity.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult

/**
 * Covariant out T lets the Nothing-typed cases stand for any T.
 */
sealed interface NordicMetronomeCommandExecutionResult<out T> {
    data object LegacyExecuted : NordicMetronomeCommandExecutionResult<Nothing>

    data class Claimed<T>(val result: BleResult<T>) : NordicMetronomeCommandExecutionResult<T>

    data class InvalidIdentity(val failure: BleFailure) : NordicMetronomeCommandExecutionResult<Nothing>
}
