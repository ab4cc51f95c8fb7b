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
    ) : BleResult<Nothing> {
        /**
         * Whether the failure was already settled when it was reported. Kept outside the primary
         * constructor, so it takes no part in equality.
         */
        var wasCompleted: Boolean = false
            private set

        constructor(failure: BleFailure, wasCompleted: Boolean) : this(failure) {
            this.wasCompleted = wasCompleted
        }

        /** The failure as the operation's result. */
        val result: Failure
            get() = this
    }
}
