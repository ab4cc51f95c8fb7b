/*
 * Validates and normalizes a Bluetooth device address into a value object that equals, hashes and
 * prints as that address. Instances come only from create, which returns a BleResult failure with
 * INVALID_ADDRESS instead of throwing.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import java.util.Locale
import kotlin.jvm.JvmStatic

class WearableIdentity private constructor(
    val address: String
) {
    override fun equals(other: Any?): Boolean =
        other is WearableIdentity && address == other.address

    override fun hashCode(): Int = address.hashCode()

    override fun toString(): String = address

    companion object {
        private val ADDRESS_PATTERN = Regex("^(?:[0-9A-F]{2}:){5}[0-9A-F]{2}$")

        @JvmStatic
        fun create(address: String): BleResult<WearableIdentity> {
            // Trimming and Locale.US uppercasing run before the anchored match. So "
            // a1:b2:c3:d4:e5:f6 " becomes "A1:B2:C3:D4:E5:F6" and passes, while dash-separated or
            // five-pair input fails.
            val normalized = address.trim().uppercase(Locale.US)
            return if (ADDRESS_PATTERN.matches(normalized)) {
                BleResult.Success(WearableIdentity(normalized))
            } else {
                BleResult.Failure(
                    BleFailure(
                        code = BleFailureCode.INVALID_ADDRESS,
                        diagnosticMessage = "Invalid Bluetooth device address.",
                        operation = "identity.create"
                    )
                )
            }
        }
    }
}
