/*
 * Holds a decode outcome as either a value or a ProfileDecodeError. getOrNull drops the error and
 * yields null on failure.
 */
package com.fendebex.bluetooth.wearable.profile

sealed class ProfileDecodeResult<out T> {
    data class Success<T>(
        val value: T,
    ) : ProfileDecodeResult<T>()

    data class Failure(
        val error: ProfileDecodeError,
    ) : ProfileDecodeResult<Nothing>()

    fun getOrNull(): T? = when (this) {
        is Success -> value
        is Failure -> null
    }
}
