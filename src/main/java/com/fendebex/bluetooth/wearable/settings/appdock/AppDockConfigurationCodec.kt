/*
 * Converts between a configuration and its eight-byte payload, putting each even-indexed ID in the
 * high four bits of a byte and the next ID in the low four bits. Decoding rebuilds the IDs in the
 * same order, and the configuration constructor checks the count and range.
 */
package com.fendebex.bluetooth.wearable.settings.appdock

/** Encodes App Dock application IDs as two four-bit values in each GATT byte. */
internal object AppDockConfigurationCodec {

    /**
     * Byte i takes IDs 2i and 2i+1; for example, IDs 3 and 12 give (3 shl 4) or 12 = 0x3C. The or
     * cannot carry into the high nibble because the constructor limits each ID to 0..15.
     */
    fun encode(configuration: AppDockConfiguration): ByteArray =
        ByteArray(AppDockConfiguration.PAYLOAD_SIZE_BYTES) { index ->
            val highNibble = configuration.appIds[index * APP_IDS_PER_BYTE]
            val lowNibble = configuration.appIds[index * APP_IDS_PER_BYTE + 1]
            ((highNibble shl NIBBLE_BIT_COUNT) or lowNibble).toByte()
        }

    fun decode(payload: ByteArray): AppDockConfiguration {
        require(payload.size == AppDockConfiguration.PAYLOAD_SIZE_BYTES) {
            "An App Dock payload must contain exactly ${AppDockConfiguration.PAYLOAD_SIZE_BYTES} bytes."
        }

        val appIds = payload.fold(ArrayList<Int>(AppDockConfiguration.APP_ID_COUNT)) {
            acc,
            byte ->
            acc += (byte.toInt() and UNSIGNED_BYTE_MASK) ushr NIBBLE_BIT_COUNT
            // For byte 0xC3 this yields 3.
            acc += byte.toInt() and NIBBLE_MASK
            acc
        }
        return AppDockConfiguration(appIds)
    }

    private const val APP_IDS_PER_BYTE = 2
    private const val NIBBLE_BIT_COUNT = 4
    private const val NIBBLE_MASK = 0x0F
    private const val UNSIGNED_BYTE_MASK = 0xFF
}
