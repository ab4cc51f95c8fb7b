/*
 * Validates raw byte payloads read from a wearable's profile characteristics, and Core-family
 * advertisement data, then turns them into typed values wrapped in ProfileDecodeResult. Decoders
 * whose rules depend on the product choose them with a when over WearableProduct. For UNKNOWN they
 * return UNSUPPORTED_PRODUCT. Text goes through decodeUtf8, which is strict UTF-8 with no control
 * characters, or decodeAscii, which accepts printable ASCII with optional trailing NUL padding.
 * Firmware, hardware and software revisions all share decodeVersion. Most decoders return an inner
 * Failure unchanged. The object keeps no mutable state, so its decoders can be called in any
 * order.
 */
package com.fendebex.bluetooth.wearable.profile

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets

object DeviceProfileDecoders {

    private const val EXPECTED_MANUFACTURER = "Fendebex"
    private const val PULSE_MODEL = "P01"
    private const val PULSE_MODEL_LEGACY_SHORT = "P0"
    private const val PULSE_MODEL_LEGACY_NAME = "Pulse v1"
    private const val CORE_FAMILY_MODEL = "P02"
    private const val PULSE_CHARGER_IDENTIFIER = 0x0d
    private const val USER_INSTALLATION_ID_LENGTH = 10
    private const val LEGACY_UNASSIGNED_USER_ID = "D"
    private const val COMPLETE_UNASSIGNED_USER_ID = "DEADBEEF66"
    private const val CORE_SERIAL_START_INDEX = 4
    private const val CORE_SERIAL_END_INDEX = 16
    private const val CORE_ADVERTISEMENT_MIN_LENGTH = 16
    private const val CORE_ADVERTISEMENT_MAX_LENGTH = 26
    private const val CORE_NAME_PREFIX_MAX_LENGTH = 8

    /**
     * Requires exactly three dot-separated digit runs with nothing before or after, so "1.2" and
     * "1.2.3-beta" fail before any number is parsed.
     */
    private val VERSION_PATTERN = Regex("^\\d+\\.\\d+\\.\\d+$")
    /**
     * The bound is inclusive because decodeSoftwareRevision rejects only greater values: 4.0.0
     * passes and 4.0.1 fails.
     */
    private val MAX_PULSE_SOFTWARE_REVISION = ProfileVersion(major = 4, minor = 0, patch = 0)
    private val MAX_CORE_SOFTWARE_REVISION = ProfileVersion(major = 2, minor = 0, patch = 0)

    /**
     * Decodes strictly, reporting malformed or unmappable bytes instead of inserting replacement
     * characters. It then rejects every ISO control character, NUL included, so NUL-padded
     * payloads fail here even though decodeAscii would accept them.
     */
    fun decodeUtf8(
        payload: ByteArray,
        allowEmpty: Boolean = false
    ): ProfileDecodeResult<String> {
        // An empty payload becomes "" only when allowEmpty is set. Otherwise it fails with
        // EMPTY_PAYLOAD, which is a different error from INVALID_VALUE below.
        if (payload.isEmpty()) {
            return if (allowEmpty) {
                success("")
            } else {
                failure(ProfileDecodeError.EMPTY_PAYLOAD)
            }
        }

        val decoded = try {
            StandardCharsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(payload))
                .toString()
        } catch (e: CharacterCodingException) {
            return failure(ProfileDecodeError.INVALID_ENCODING)
        }

        if (!allowEmpty && decoded.isEmpty()) {
            return failure(ProfileDecodeError.INVALID_VALUE)
        }
        // One tab, newline or 0x00 anywhere makes the whole value INVALID_VALUE.
        if (decoded.any { it.isISOControl() }) {
            return failure(ProfileDecodeError.INVALID_VALUE)
        }

        return success(decoded)
    }

    /**
     * Requires an exact, case-sensitive match with EXPECTED_MANUFACTURER after strict UTF-8
     * decoding, so trailing spaces or padding fail.
     */
    fun decodeManufacturer(payload: ByteArray): ProfileDecodeResult<String> =
        when (val decoded = decodeUtf8(payload)) {
            is ProfileDecodeResult.Failure -> decoded
            is ProfileDecodeResult.Success ->
                if (decoded.value == EXPECTED_MANUFACTURER) {
                    decoded
                } else {
                    failure(ProfileDecodeError.INVALID_VALUE)
                }
        }

    fun decodeModel(
        product: WearableProduct,
        payload: ByteArray
    ): ProfileDecodeResult<String> {
        // Returns before the payload is read, so an unknown product gets UNSUPPORTED_PRODUCT even
        // when the bytes are garbage.
        if (product == WearableProduct.UNKNOWN) {
            return failure(ProfileDecodeError.UNSUPPORTED_PRODUCT)
        }

        return when (val decoded = decodeUtf8(payload)) {
            is ProfileDecodeResult.Failure -> decoded
            is ProfileDecodeResult.Success -> {
                // Pulse accepts the current model string and two legacy ones. CORE, CORE_TWO and
                // SPARK share one model string, so the model cannot tell them apart.
                val acceptedModels = when (product) {
                    WearableProduct.PULSE -> setOf(
                        PULSE_MODEL,
                        PULSE_MODEL_LEGACY_SHORT,
                        PULSE_MODEL_LEGACY_NAME
                    )
                    WearableProduct.CORE,
                    WearableProduct.CORE_TWO,
                    WearableProduct.SPARK -> setOf(CORE_FAMILY_MODEL)
                    // Listed because the when must be exhaustive; UNKNOWN has already returned
                    // above.
                    WearableProduct.UNKNOWN -> emptySet()
                }
                if (decoded.value in acceptedModels) {
                    decoded
                } else {
                    failure(ProfileDecodeError.INVALID_VALUE)
                }
            }
        }
    }

    /**
     * Firmware and hardware revisions are only format-checked, with no upper bound as the software
     * revision has.
     */
    fun decodeFirmwareRevision(payload: ByteArray): ProfileDecodeResult<ProfileVersion> =
        decodeVersion(payload)

    fun decodeHardwareRevision(payload: ByteArray): ProfileDecodeResult<ProfileVersion> =
        decodeVersion(payload)

    fun decodeSoftwareRevision(
        product: WearableProduct,
        payload: ByteArray
    ): ProfileDecodeResult<ProfileVersion> {
        // The bound depends on the product family: "3.0.0" passes for PULSE but gives OUT_OF_RANGE
        // for any Core-family product.
        val maxSupportedRevision = when (product) {
            WearableProduct.PULSE -> MAX_PULSE_SOFTWARE_REVISION
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> MAX_CORE_SOFTWARE_REVISION
            // The return inside the when leaves the function, so the payload is never decoded.
            WearableProduct.UNKNOWN -> {
                return failure(ProfileDecodeError.UNSUPPORTED_PRODUCT)
            }
        }

        return when (val decoded = decodeVersion(payload)) {
            is ProfileDecodeResult.Failure -> decoded
            is ProfileDecodeResult.Success ->
                if (decoded.value > maxSupportedRevision) {
                    failure(ProfileDecodeError.OUT_OF_RANGE)
                } else {
                    decoded
                }
        }
    }

    /**
     * Needs exactly one byte, read unsigned so 0xFF becomes 255 rather than -1. For example, 0x64
     * gives 100 and 0x65 gives OUT_OF_RANGE.
     */
    fun decodeBatteryPercentage(payload: ByteArray): ProfileDecodeResult<Int> {
        if (payload.size != 1) {
            return failure(ProfileDecodeError.INVALID_LENGTH)
        }

        val percentage = payload[0].toUnsignedInt()
        return if (percentage in 0..100) {
            success(percentage)
        } else {
            failure(ProfileDecodeError.OUT_OF_RANGE)
        }
    }

    /**
     * The formats differ by family: Pulse sends a four-byte frame with two states, while
     * Core-family products send one byte with three states.
     */
    fun decodeChargerState(
        product: WearableProduct,
        payload: ByteArray
    ): ProfileDecodeResult<DeviceChargerState> = when (product) {
        WearableProduct.PULSE -> decodePulseChargerState(payload)
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> decodeCoreChargerState(payload)
        WearableProduct.UNKNOWN -> failure(ProfileDecodeError.UNSUPPORTED_PRODUCT)
    }

    /**
     * Accepts printable ASCII with trailing NUL padding. The decoded value must be exactly
     * USER_INSTALLATION_ID_LENGTH characters, unless it is the one-character legacy placeholder.
     * Both placeholders succeed with isAssigned false instead of failing.
     */
    fun decodeUserInstallationId(
        payload: ByteArray
    ): ProfileDecodeResult<DeviceUserInstallationId> {
        when (val decoded = decodeAscii(payload, allowEmpty = false, trimNulPadding = true)) {
            is ProfileDecodeResult.Failure -> return decoded
            is ProfileDecodeResult.Success -> {
                val value = decoded.value
                // For example, "D" passes with length 1, while "ABC" fails with INVALID_LENGTH.
                if (value.length != USER_INSTALLATION_ID_LENGTH &&
                    value != LEGACY_UNASSIGNED_USER_ID
                ) {
                    return failure(ProfileDecodeError.INVALID_LENGTH)
                }

                return success(
                    DeviceUserInstallationId(
                        value = value,
                        isAssigned = value != LEGACY_UNASSIGNED_USER_ID &&
                            value != COMPLETE_UNASSIGNED_USER_ID
                    )
                )
            }
        }
    }

    /**
     * A null, empty or all-NUL name returns success(null), not a failure. Only trailing NULs are
     * stripped, so an embedded NUL hits the control-character check. The Unicode replacement
     * character U+FFFD is rejected as well.
     */
    fun decodeAdvertisedName(name: String?): ProfileDecodeResult<String?> {
        val sanitized = name?.trimEnd('\u0000')?.takeIf { it.isNotEmpty() }
            ?: return success(null)

        if (sanitized.any { it.isISOControl() || it == Char(0xfffd) }) {
            return failure(ProfileDecodeError.INVALID_VALUE)
        }

        return success(sanitized)
    }

    fun decodeCoreAdvertisement(
        manufacturerData: ByteArray,
        advertisedName: String?
    ): ProfileDecodeResult<CoreAdvertisementIdentity> {
        // Bytes 0 to 3 are never read. Only a failure in the serial rejects the advertisement.
        if (manufacturerData.size < CORE_ADVERTISEMENT_MIN_LENGTH) {
            return failure(ProfileDecodeError.INVALID_LENGTH)
        }

        // The serial number sits in bytes 4..16; anything after it is the installation id.
        val serialNumber = when (
            val decoded = decodeAscii(
                manufacturerData.copyOfRange(CORE_SERIAL_START_INDEX, CORE_SERIAL_END_INDEX),
                allowEmpty = false,
                trimNulPadding = true
            )
        ) {
            is ProfileDecodeResult.Failure -> return decoded
            is ProfileDecodeResult.Success -> decoded.value.trim()
        }
        // `2 until 13` means 2 to 12 characters. The minimum of 2 lets productFromSerial and
        // variantFromSerial index positions 0 and 1 after trimming.
        if (serialNumber.length !in 2 until 13) {
            return failure(ProfileDecodeError.INVALID_LENGTH)
        }

        // Data longer than CORE_ADVERTISEMENT_MAX_LENGTH makes the installation id INVALID_LENGTH
        // without failing the advertisement. Exactly 16 bytes gives an empty tail, which is
        // allowed and decodes to "".
        val installationIdResult =
            if (manufacturerData.size > CORE_ADVERTISEMENT_MAX_LENGTH) {
                failure(ProfileDecodeError.INVALID_LENGTH)
            } else {
                decodeAscii(
                    manufacturerData.copyOfRange(CORE_ADVERTISEMENT_MIN_LENGTH, manufacturerData.size),
                    allowEmpty = true,
                    trimNulPadding = true
                )
            }
        // This is null whenever the tail failed to decode.
        val userInstallationId =
            (installationIdResult as? ProfileDecodeResult.Success)?.value

        val nameResult = decodeAdvertisedName(advertisedName)
        // Keeps at most the first eight characters, so "CoreBand42" becomes "CoreBand".
        val advertisedNamePrefix =
            (nameResult as? ProfileDecodeResult.Success)?.value?.take(
                CORE_NAME_PREFIX_MAX_LENGTH
            )

        // Name or installation id errors do not reject the advertisement; they are reported alongside it.
        val partialDecodeError = when {
            // When both the name and the installation id fail, the name error is kept and the
            // installation id error is dropped.
            nameResult is ProfileDecodeResult.Failure -> nameResult.error
            installationIdResult is ProfileDecodeResult.Failure -> installationIdResult.error
            else -> null
        }

        // A bad name suppresses the display name even when the installation id decoded. Otherwise
        // the prefix and id are joined, e.g. "CoreBand" + "A1B2C3D4E5", and an empty join becomes
        // null.
        val infoValue = if (nameResult is ProfileDecodeResult.Failure) {
            null
        } else {
            (advertisedNamePrefix.orEmpty() + userInstallationId.orEmpty()).ifEmpty { null }
        }

        return success(
            CoreAdvertisementIdentity(
                product = productFromSerial(serialNumber),
                serialNumber = serialNumber,
                displayName = infoValue,
                variant = variantFromSerial(serialNumber),
                displayNameError = partialDecodeError
            )
        )
    }

    private fun decodeVersion(payload: ByteArray): ProfileDecodeResult<ProfileVersion> {
        val decoded = when (val result = decodeUtf8(payload, allowEmpty = false)) {
            is ProfileDecodeResult.Failure -> return result
            is ProfileDecodeResult.Success -> result.value
        }
        if (!decoded.matches(VERSION_PATTERN)) {
            return failure(ProfileDecodeError.INVALID_VALUE)
        }

        // The regex already guarantees three digit-only parts, so null here only means Int
        // overflow. For example, "99999999999.0.0" becomes OUT_OF_RANGE rather than INVALID_VALUE.
        val components = decoded.split('.').map(String::toIntOrNull)
        if (components.any { it == null }) {
            return failure(ProfileDecodeError.OUT_OF_RANGE)
        }

        // The !! calls cannot throw after the null check above.
        return success(
            ProfileVersion(
                major = components[0]!!,
                minor = components[1]!!,
                patch = components[2]!!
            )
        )
    }

    private fun decodePulseChargerState(
        payload: ByteArray
    ): ProfileDecodeResult<DeviceChargerState> {
        if (payload.size != 4) {
            return failure(ProfileDecodeError.INVALID_LENGTH)
        }
        // Pulse frames start with 01 00 0D; the last byte carries the plug state.
        if (
            payload[0].toUnsignedInt() != 0x01 ||
            payload[1].toUnsignedInt() != 0x00 ||
            payload[2].toUnsignedInt() != PULSE_CHARGER_IDENTIFIER
        ) {
            return failure(ProfileDecodeError.INVALID_VALUE)
        }

        // Only 0x00 and 0x01 are valid because this frame has no fully-charged state.
        return when (payload[3].toUnsignedInt()) {
            0x00 -> success(DeviceChargerState.UNPLUGGED)
            0x01 -> success(DeviceChargerState.CHARGING)
            else -> failure(ProfileDecodeError.INVALID_VALUE)
        }
    }

    private fun decodeCoreChargerState(
        payload: ByteArray
    ): ProfileDecodeResult<DeviceChargerState> {
        if (payload.size != 1) {
            return failure(ProfileDecodeError.INVALID_LENGTH)
        }

        // For example, 0x02 gives FULLY_CHARGED and 0x03 gives INVALID_VALUE.
        return when (payload[0].toUnsignedInt()) {
            0x00 -> success(DeviceChargerState.UNPLUGGED)
            0x01 -> success(DeviceChargerState.CHARGING)
            0x02 -> success(DeviceChargerState.FULLY_CHARGED)
            else -> failure(ProfileDecodeError.INVALID_VALUE)
        }
    }

    /**
     * Cuts the content at the first NUL. Every byte after that NUL must also be NUL, and this is
     * allowed only with trimNulPadding: "AB\0\0" gives "AB", while "A\0B" fails with
     * INVALID_ENCODING. The remaining bytes must be printable ASCII, 0x20 to 0x7E.
     */
    private fun decodeAscii(
        payload: ByteArray,
        allowEmpty: Boolean,
        trimNulPadding: Boolean
    ): ProfileDecodeResult<String> {
        if (payload.isEmpty()) {
            return if (allowEmpty) success("") else failure(ProfileDecodeError.EMPTY_PAYLOAD)
        }

        var contentEnd = payload.indexOf(0)
        if (contentEnd >= 0) {
            if (!trimNulPadding || payload.drop(contentEnd).any { it.toUnsignedInt() != 0 }) {
                return failure(ProfileDecodeError.INVALID_ENCODING)
            }
        } else {
            contentEnd = payload.size
        }

        val value = payload.copyOfRange(0, contentEnd)
        // An all-NUL payload arrives here with contentEnd 0, so allowEmpty decides between "" and
        // EMPTY_PAYLOAD.
        if (value.isEmpty()) {
            return if (allowEmpty) success("") else failure(ProfileDecodeError.EMPTY_PAYLOAD)
        }
        if (value.any { it.toUnsignedInt() !in 0x20..0x7e }) {
            return failure(ProfileDecodeError.INVALID_ENCODING)
        }

        return success(String(value, Charsets.US_ASCII))
    }

    /**
     * Masks off sign extension so bytes compare as 0 to 255 against the hex constants.
     */
    private fun Byte.toUnsignedInt(): Int = toInt() and 0xff

    /**
     * Returns the exact subtype, so callers can use the result where either Success or the general
     * result type is expected.
     */
    private fun <T> success(value: T): ProfileDecodeResult.Success<T> =
        ProfileDecodeResult.Success(value)

    private fun failure(error: ProfileDecodeError): ProfileDecodeResult.Failure =
        ProfileDecodeResult.Failure(error)

    /**
     * first() cannot throw, because decodeCoreAdvertisement only passes serials of at least two
     * characters.
     */
    private fun productFromSerial(serial: String): WearableProduct =
        when (serial.first()) {
            'C' -> WearableProduct.CORE
            'X' -> WearableProduct.CORE_TWO
            'S' -> WearableProduct.SPARK
            else -> WearableProduct.UNKNOWN
        }

    /**
     * Reads the second serial character, which decodeCoreAdvertisement's length check guarantees
     * exists.
     */
    private fun variantFromSerial(serial: String): CoreAdvertisementVariant =
        when (serial[1]) {
            '1' -> CoreAdvertisementVariant.POLYCARBONATE
            '2' -> CoreAdvertisementVariant.STEEL
            '3' -> CoreAdvertisementVariant.IVORY
            '4' -> CoreAdvertisementVariant.CARBON
            '5' -> CoreAdvertisementVariant.POLYCARBONATE_BLUE
            '6' -> CoreAdvertisementVariant.POLYCARBONATE_BLACK
            else -> CoreAdvertisementVariant.UNKNOWN
        }
}
