/*
 * Converts between device settings payloads and snapshots, and applies field mutations to
 * snapshots. A payload holds four little-endian mask bytes, then an optional language byte and any
 * trailing bytes. Decode splits these apart, encode reassembles them, and patch sets or clears
 * mask bits and replaces the language byte.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.profile.ProfileVersion

object DeviceSettingsCodec {
    private const val MASK_BYTE_COUNT = 4
    private const val LANGUAGE_BYTE_INDEX = 4

    fun decode(
        product: DeviceSettingsProduct,
        firmware: ProfileVersion,
        connectionGeneration: Long,
        serviceGeneration: Long,
        payload: ByteArray,
    ): DeviceSettingsSnapshot {
        // Shorter payloads throw IllegalArgumentException; a four-byte payload decodes with a null
        // language byte and empty trailing bytes.
        require(payload.size >= MASK_BYTE_COUNT) {
            "Device settings payload must contain at least four mask bytes."
        }
        // Little-endian: bytes 0x01,0x00,0x00,0x80 give 0x80000001; masking with 0xFF stops
        // negative bytes from sign-extending.
        val rawMask = payload.take(MASK_BYTE_COUNT).foldIndexed(0L) { index, acc, byte ->
            acc or ((byte.toLong() and 0xFFL) shl (index * 8))
        }
        val languageByte = payload.getOrNull(LANGUAGE_BYTE_INDEX)?.toInt()?.and(0xFF)
        val trailing = payload.drop(LANGUAGE_BYTE_INDEX + 1).map { it.toInt().and(0xFF) }
        return DeviceSettingsSnapshot(
            product = product,
            firmware = firmware,
            connectionGeneration = connectionGeneration,
            serviceGeneration = serviceGeneration,
            rawMask = rawMask,
            languageByte = languageByte,
            trailingBytes = trailing,
        )
    }

    fun encode(snapshot: DeviceSettingsSnapshot): ByteArray {
        // Trailing bytes are written only alongside a language byte; with a null language the
        // output is just the four mask bytes.
        val extra = if (snapshot.languageByte == null) 0 else 1 + snapshot.trailingBytes.size
        val bytes = ByteArray(MASK_BYTE_COUNT + extra)
        repeat(MASK_BYTE_COUNT) { index ->
            bytes[index] = ((snapshot.rawMask shr (index * 8)) and 0xFFL).toByte()
        }
        snapshot.languageByte?.let { languageByte ->
            bytes[LANGUAGE_BYTE_INDEX] = languageByte.toByte()
            snapshot.trailingBytes.forEachIndexed { index, byte ->
                bytes[LANGUAGE_BYTE_INDEX + 1 + index] = byte.toByte()
            }
        }
        return bytes
    }

    fun patch(
        snapshot: DeviceSettingsSnapshot,
        mutations: List<DeviceSettingsMutation>,
    ): DeviceSettingsSnapshot {
        validateUniqueFields(mutations)
        var rawMask = snapshot.rawMask
        var languageByte = snapshot.languageByte
        mutations.forEach { mutation ->
            when (mutation) {
                is DeviceSettingsMutation.Flag -> {
                    // Flag fields must carry a bit index; requireNotNull throws otherwise.
                    val bit = 1L shl requireNotNull(mutation.field.bitIndex)
                    rawMask = if (mutation.enabled) {
                        rawMask or bit
                    } else {
                        rawMask and bit.inv()
                    }
                }
                is DeviceSettingsMutation.Language -> languageByte = mutation.unsignedValue
            }
        }
        // Keeping only the low 32 bits matches the four mask bytes encode writes.
        return snapshot.copy(
            rawMask = rawMask and 0xFFFF_FFFFL,
            languageByte = languageByte,
        )
    }

    /**
     * Throws if any field appears in more than one mutation, naming the first duplicate found, so
     * patch never depends on mutation order.
     */
    private fun validateUniqueFields(mutations: List<DeviceSettingsMutation>) {
        val duplicate = mutations
            .groupingBy(DeviceSettingsMutation::field)
            .eachCount()
            .entries
            .firstOrNull { it.value > 1 }
            ?.key
        require(duplicate == null) {
            "Device settings patch contains duplicate mutation for $duplicate."
        }
    }
}
