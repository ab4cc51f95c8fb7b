/*
 * Turns Core-family settings commands into the bytes written to the device. System operations
 * become one or two fixed bytes, a user installation ID becomes ten printable ASCII bytes, and a
 * CoreDeviceLocalTime becomes its fourteen ASCII digits. Bad input raises
 * IllegalArgumentException; the time encoder uses check because its input was validated when the
 * time was created.
 */
package com.fendebex.bluetooth.wearable.settings.core

import java.nio.CharBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

object CoreDeviceSettingsCommandCodec {
    const val USER_INSTALLATION_ID_LENGTH = 10
    const val TIME_SETTING_LENGTH = 14

    private const val FACTORY_RESET_WIRE_VALUE: Byte = 0x02
    private const val FIRST_USE_UNLOCK_WIRE_VALUE: Byte = 0x07
    private const val UNPAIR_WIRE_VALUE: Byte = 0x0A
    private const val UNPAIR_SHOW_READY_TO_PAIR_WIRE_VALUE: Byte = 0x01
    private val PRINTABLE_ASCII_RANGE = 0x20..0x7E

    /**
     * USER_INSTALLATION_ID and TIME_SETTING carry values and have their own encoders, so passing
     * them here throws; UNPAIR is the only two-byte result.
     */
    fun encodeSystemOperation(command: CoreDeviceSettingsCommand): ByteArray {
        return when (command) {
            CoreDeviceSettingsCommand.FACTORY_RESET -> byteArrayOf(FACTORY_RESET_WIRE_VALUE)
            CoreDeviceSettingsCommand.FIRST_USE_UNLOCK -> byteArrayOf(FIRST_USE_UNLOCK_WIRE_VALUE)
            CoreDeviceSettingsCommand.UNPAIR -> {
                byteArrayOf(
                    UNPAIR_WIRE_VALUE,
                    UNPAIR_SHOW_READY_TO_PAIR_WIRE_VALUE,
                )
            }
            CoreDeviceSettingsCommand.USER_INSTALLATION_ID,
            CoreDeviceSettingsCommand.TIME_SETTING -> throw IllegalArgumentException(
                "This Core-family command is not a system operation.",
            )
        }
    }

    fun encodeUserInstallationId(userInstallationId: String): ByteArray {
        // Strict encoding first rejects unencodable text such as an unpaired surrogate; the length
        // is then counted in bytes, so ten bytes that include a two-byte é pass the length check
        // but fail the ASCII check.
        val bytes = strictUtf8(userInstallationId)
        require(bytes.size == USER_INSTALLATION_ID_LENGTH) {
            "A Core-family user installation ID must contain exactly ten bytes."
        }
        require(bytes.all { it.toInt() in PRINTABLE_ASCII_RANGE }) {
            "A Core-family user installation ID must contain only printable ASCII."
        }
        return bytes
    }

    fun encodeTimeSetting(localTime: CoreDeviceLocalTime): ByteArray {
        val bytes = localTime.formattedValue.toByteArray(Charsets.US_ASCII)
        check(bytes.size == TIME_SETTING_LENGTH) {
            "A validated Core-family local time must encode to fourteen bytes."
        }
        return bytes
    }

    private fun strictUtf8(value: String): ByteArray {
        return try {
            Charsets.UTF_8
                .newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(value))
                .let { buffer ->
                    ByteArray(buffer.remaining()).also(buffer::get)
                }
        } catch (e: CharacterCodingException) {
            throw IllegalArgumentException("A Core-family user installation ID has invalid text.")
        }
    }
}
