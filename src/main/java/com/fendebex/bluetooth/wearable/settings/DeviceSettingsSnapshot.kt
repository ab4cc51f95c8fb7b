/*
 * Holds one validated reading of device settings: a 32-bit mask of flag bits, an optional language
 * byte, and extra bytes that may follow it. Each reading is tagged with its product, firmware and
 * two generation counters. The constructor checks every range, so each instance obeys these rules,
 * including those made by copy. isEnabled reads single flags from the mask. equals and hashCode
 * compare all fields by value, and toString shows an encoded byte count in place of the mask and
 * bytes.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import java.util.Collections

class DeviceSettingsSnapshot(
    val product: DeviceSettingsProduct,
    val firmware: ProfileVersion,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
    val rawMask: Long,
    val languageByte: Int? = null,
    trailingBytes: List<Int> = emptyList(),
) {
    init {
        require(connectionGeneration >= 0L) { "Connection generation cannot be negative." }
        require(serviceGeneration >= 0L) { "Service generation cannot be negative." }
        // rawMask is a Long so the full unsigned range fits: 0xFFFF_FFFF passes, while -1 fails.
        require(rawMask in 0..UNSIGNED_INT_MAX) {
            "Settings mask must fit in an unsigned 32-bit value."
        }
        require(languageByte == null || languageByte in 0..0xFF) {
            "Language byte must be null or in the unsigned byte range 0..255."
        }
        // Extra bytes sit after the language slot, so none may exist without it.
        require(languageByte != null || trailingBytes.isEmpty()) {
            "Trailing settings bytes require the language-byte slot to be present."
        }
        trailingBytes.forEach { value ->
            require(value in 0..0xFF) {
                "Trailing settings values must be unsigned bytes in the range 0..255."
            }
        }
    }

    // Read-only copy so later changes to the caller's list don't leak in.
    val trailingBytes: List<Int> = Collections.unmodifiableList(ArrayList(trailingBytes))

    fun isEnabled(field: DeviceSettingsField): Boolean {
        // Fields with no bit index, such as language, throw IllegalArgumentException here.
        val bitIndex = requireNotNull(field.bitIndex) {
            "Language is not represented by a settings mask bit."
        }
        // Worked example: with bitIndex 3 the test bit is 0x8, so a mask of 0x0A reports true.
        return (rawMask and (1L shl bitIndex)) != 0L
    }

    /**
     * Builds a new instance through the constructor, so all init checks run again on the changed
     * values.
     */
    fun copy(
        product: DeviceSettingsProduct = this.product,
        firmware: ProfileVersion = this.firmware,
        connectionGeneration: Long = this.connectionGeneration,
        serviceGeneration: Long = this.serviceGeneration,
        rawMask: Long = this.rawMask,
        languageByte: Int? = this.languageByte,
        trailingBytes: List<Int> = this.trailingBytes,
    ): DeviceSettingsSnapshot = DeviceSettingsSnapshot(
        product,
        firmware,
        connectionGeneration,
        serviceGeneration,
        rawMask,
        languageByte,
        trailingBytes,
    )

    override fun equals(other: Any?): Boolean =
        other is DeviceSettingsSnapshot &&
            product == other.product &&
            firmware == other.firmware &&
            connectionGeneration == other.connectionGeneration &&
            serviceGeneration == other.serviceGeneration &&
            rawMask == other.rawMask &&
            languageByte == other.languageByte &&
            trailingBytes == other.trailingBytes

    override fun hashCode(): Int {
        var result = product.hashCode()
        result = 31 * result + firmware.hashCode()
        result = 31 * result + connectionGeneration.hashCode()
        result = 31 * result + serviceGeneration.hashCode()
        result = 31 * result + rawMask.hashCode()
        // A null language hashes the same as 0, but equals still tells the two apart.
        result = 31 * result + (languageByte ?: 0)
        result = 31 * result + trailingBytes.hashCode()
        return result
    }

    override fun toString(): String {
        // The else branch is trailingBytes.size + 1. With a language byte and two extra bytes this
        // gives 4 + 1 + 2 = 7. Without a language byte it gives 4.
        val byteCount = MASK_BYTE_COUNT + if (languageByte == null) 0 else trailingBytes.size + 1
        return "DeviceSettingsSnapshot(product=$product, " +
            "firmware=$firmware, " +
            "connectionGeneration=$connectionGeneration, " +
            "serviceGeneration=$serviceGeneration, " +
            "encodedByteCount=$byteCount)"
    }

    companion object {
        /**
         * This is the inclusive upper bound for rawMask.
         */
        const val UNSIGNED_INT_MAX: Long = 0xFFFF_FFFFL
        private const val MASK_BYTE_COUNT = 4
    }
}
