/*
 * Turns a user-entered name into the exact bytes to write: surrounding whitespace is trimmed, the
 * rest is strictly UTF-8 encoded, and every rejection surfaces as IllegalArgumentException.
 */
package com.fendebex.bluetooth.wearable.settings.name

import java.nio.CharBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import kotlin.text.Charsets

object CoreDeviceNameCodec {
    const val MAXIMUM_UTF8_BYTE_LENGTH: Int = 18

    fun encodeDeviceName(name: String): ByteArray {
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "A Core-family device name cannot be blank." }
        // Strict encoder: malformed or unmappable input is rejected instead of replaced.
        val bytes = try {
            val buffer = Charsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(trimmed))
            // The encoder's buffer can be backed by a larger array, so only the remaining bytes
            // are copied out.
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        } catch (_: CharacterCodingException) {
            throw IllegalArgumentException("A Core-family device name must be valid UTF-8 text.")
        }
        // The limit counts bytes, not characters: "Café" is 5 bytes and passes, while seven
        // three-byte characters make 21 bytes and fail.
        require(bytes.size <= MAXIMUM_UTF8_BYTE_LENGTH) {
            "A Core-family device name cannot exceed 18 UTF-8 bytes."
        }
        return bytes
    }
}
