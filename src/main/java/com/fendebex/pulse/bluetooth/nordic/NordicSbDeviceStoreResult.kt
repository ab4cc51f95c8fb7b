/*
 * Success carries a value, and Failure, typed as Nothing, fits any result type.
 */
package com.fendebex.pulse.bluetooth.nordic

sealed interface NordicSbDeviceStoreResult<out T> {
    data class Success<out T>(val value: T) : NordicSbDeviceStoreResult<T>
    data class Failure(val failure: NordicSbDeviceStoreFailure) : NordicSbDeviceStoreResult<Nothing>
}
