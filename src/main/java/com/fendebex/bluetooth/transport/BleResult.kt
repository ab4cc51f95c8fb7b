package com.fendebex.bluetooth.transport

/**
 * Failure is typed BleResult<Nothing>, so through covariance it can stand for any BleResult<T>.
 */
sealed interface BleResult<out T> {
    data class Success<T>(
        val value: T,
    ) : BleResult<T>

    data class Failure(
        val failure: BleFailure,
    ) : BleResult<Nothing>
}
