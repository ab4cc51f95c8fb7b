/*
 * Records which store operation failed, its exception, and an optional parse error code.
 */
package com.fendebex.pulse.bluetooth.nordic

data class NordicSbDeviceStoreFailure(
    val operation: NordicSbDeviceStoreOperation,
    val cause: Exception,
    val parseErrorCode: Int? = null
)
