/*
 * Pairs the scanner's status with the most recent failure, if any.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleFailure

data class BleScanSnapshot(
    val status: BleScanStatus = BleScanStatus.IDLE,
    val lastFailure: BleFailure? = null,
)
