/*
 * Builds one-byte step-counter commands for the two accepted product values and returns a failure
 * for any other product. command puts the given byte in a Command aimed at that product's
 * step-counter characteristic, sent as a write that waits for a response. Nothing checks the byte,
 * so callers choose what to send, such as REQUEST_RECORDS or ACKNOWLEDGE_RECORDS.
 */
package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct

/**
 * Builds Nordic STC commands and preserves the exact requested payload bytes.
 */
internal object WearableStepCounterCommandCodec {
    const val REQUEST_RECORDS: Byte = 0x80.toByte()
    const val ACKNOWLEDGE_RECORDS: Byte = 0x81.toByte()

    /**
     * The identity address is used only in the failure diagnostic; a successful command does not
     * carry it.
     */
    fun command(
        product: WearableProduct,
        value: Byte,
        identityAddress: String,
    ): BleResult<Command> = if (product == WearableProduct.CORE_TWO || product == WearableProduct.SPARK) {
        BleResult.Success(
            Command(
                characteristic = FendebexGattProfile.coreStepCounterCharacteristic(product),
                payload = byteArrayOf(value),
                writeType = BleWriteType.WITH_RESPONSE,
            ),
        )
    } else {
        BleResult.Failure(
            BleFailure(
                code = BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
                diagnosticMessage = "Step-counter communication is supported only by Core 2 and Spark.",
                operation = "nordic.step_counter.command",
                identityAddress = identityAddress,
            ),
        )
    }

    data class Command(
        val characteristic: BleCharacteristic,
        val payload: ByteArray,
        val writeType: BleWriteType,
    ) {
        /**
         * Returns an independent array, so a caller that changes it leaves payload untouched.
         */
        fun payloadCopy(): ByteArray = payload.copyOf()
    }
}
