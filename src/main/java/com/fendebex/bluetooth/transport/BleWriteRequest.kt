/*
 * Carries the bytes for one characteristic write; valueCopy returns an independent copy of the
 * array.
 */
package com.fendebex.bluetooth.transport

data class BleWriteRequest(
    val characteristic: BleCharacteristic,
    val value: ByteArray,
    val writeType: BleWriteType = BleWriteType.WITH_RESPONSE
) {
    fun valueCopy(): ByteArray = value.copyOf()
}
