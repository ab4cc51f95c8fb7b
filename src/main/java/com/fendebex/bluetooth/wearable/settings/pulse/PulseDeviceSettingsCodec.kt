/*
 * Builds the byte frames written to a Pulse device for name, interaction-access and status-light
 * settings, and decodes the status-light read reply. Every frame starts with the command prefix
 * and a zero reserved byte; the third byte selects a name write, a setting write or a read. A read
 * request from encodeStatusLightReadRequest is answered by a notification that
 * parseStatusLightResponse matches on the same read and setting identifiers.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

object PulseDeviceSettingsCodec {
    private const val COMMAND_PREFIX = 0x01

    private const val SETTINGS_IDENTIFIER = 0xDF

    private const val RESERVED_PREFIX = 0x00

    private const val READ_IDENTIFIER = 0xEF

    private const val DEVICE_NAME_IDENTIFIER = 0x9F

    private const val STATUS_LIGHT_IDENTIFIER = 0x19

    private const val INTERACTION_ACCESS_IDENTIFIER = 0x09

    private const val STATUS_LIGHT_ON = 0x00

    private const val STATUS_LIGHT_OFF = 0xFF

    private const val MINIMUM_NAME_LENGTH = 1

    private const val MAXIMUM_NAME_LENGTH = 13

    private const val MAXIMUM_ASCII_CODE_POINT = 0x7F

    private const val STATUS_LIGHT_RESPONSE_SIZE = 5

    private const val MINIMUM_NOTIFICATION_HEADER_SIZE = 4

    fun encodeDeviceName(name: String): ByteArray {
        require(name.length in MINIMUM_NAME_LENGTH..MAXIMUM_NAME_LENGTH) {
            "Pulse device name must contain between 1 and 13 ASCII characters."
        }
        // Rejecting any char above 0x7F makes US_ASCII give one byte per char, so a 13-char name
        // yields a 16-byte frame.
        require(name.all { it.code <= MAXIMUM_ASCII_CODE_POINT }) {
            "Pulse device name must contain ASCII characters only."
        }
        // The name follows the header raw, with no length byte or terminator.
        return byteArrayOf(
            COMMAND_PREFIX.toByte(),
            RESERVED_PREFIX.toByte(),
            DEVICE_NAME_IDENTIFIER.toByte(),
        ) + name.toByteArray(Charsets.US_ASCII)
    }

    fun encodeInteractionAccess(access: PulseInteractionAccess): ByteArray =
        byteArrayOf(
            COMMAND_PREFIX.toByte(),
            RESERVED_PREFIX.toByte(),
            SETTINGS_IDENTIFIER.toByte(),
            INTERACTION_ACCESS_IDENTIFIER.toByte(),
            access.packedValue.toByte(),
        )

    fun encodeStatusLight(enabled: Boolean): ByteArray {
        // Enabled maps to the zero byte, disabled to 0xFF.
        val settingValue = if (enabled) STATUS_LIGHT_ON else STATUS_LIGHT_OFF
        return byteArrayOf(
            COMMAND_PREFIX.toByte(),
            RESERVED_PREFIX.toByte(),
            SETTINGS_IDENTIFIER.toByte(),
            STATUS_LIGHT_IDENTIFIER.toByte(),
            settingValue.toByte(),
        )
    }

    fun encodeStatusLightReadRequest(): ByteArray =
        byteArrayOf(
            COMMAND_PREFIX.toByte(),
            RESERVED_PREFIX.toByte(),
            READ_IDENTIFIER.toByte(),
            STATUS_LIGHT_IDENTIFIER.toByte(),
        )

    fun parseStatusLightResponse(data: ByteArray): PulseStatusLightState? {
        // Frames under four bytes throw before their type is checked.
        require(data.size >= MINIMUM_NOTIFICATION_HEADER_SIZE) {
            "Pulse notification must contain the command and setting identifiers."
        }
        // Masking turns the signed byte into 0..255, so 0xEF reads as 239, not -17, and can equal
        // READ_IDENTIFIER.
        val responseType = data[2].toInt() and 0xFF
        val settingIdentifier = data[3].toInt() and 0xFF
        // Other notifications yield null instead of throwing; bytes 0 and 1 are not checked.
        if (responseType != READ_IDENTIFIER || settingIdentifier != STATUS_LIGHT_IDENTIFIER) {
            return null
        }
        require(data.size >= STATUS_LIGHT_RESPONSE_SIZE) {
            "Pulse status-light response must contain a setting value."
        }
        // Any value except 0xFF counts as enabled, not only 0x00.
        return PulseStatusLightState(enabled = (data[4].toInt() and 0xFF) != STATUS_LIGHT_OFF)
    }
}
