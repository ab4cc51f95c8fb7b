/*
 * Wraps a fourteen-digit local date-time string in year, month, day, hour, minute and second
 * order. A value is admitted only after a digit-pattern check, a strict calendar parse and a year
 * bound of 1 to 9999. fromInstant formats and then calls fromFormatted, so both factories share
 * every check, and the codec reads the internal string to build the wire bytes.
 */
package com.fendebex.bluetooth.wearable.settings.core

import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.ResolverStyle
import java.util.Locale

/**
 * Core-family local time.
 *
 * Holding this value means it is a valid fourteen-digit calendar value
 * within the protocol year range.
 */
class CoreDeviceLocalTime private constructor(
    internal val formattedValue: String,
) {
    /**
     * Prints only the length, never the time digits; every constructed instance holds 14
     * characters.
     */
    override fun toString(): String = "CoreDeviceLocalTime(formattedLength=${formattedValue.length})"

    override fun equals(other: Any?): Boolean {
        return other is CoreDeviceLocalTime && formattedValue == other.formattedValue
    }

    override fun hashCode(): Int = formattedValue.hashCode()

    companion object {
        private const val MINIMUM_PROTOCOL_YEAR = 1
        private const val MAXIMUM_PROTOCOL_YEAR = 9999
        private val WIRE_VALUE_PATTERN = Regex("^[0-9]{14}$")
        // With STRICT resolution a value such as 20230230120000 (February 30) throws instead of
        // being adjusted to a real date.
        private val STRICT_FORMATTER =
            DateTimeFormatter
                .ofPattern("uuuuMMddHHmmss", Locale.ENGLISH)
                .withResolverStyle(ResolverStyle.STRICT)

        fun fromInstant(instant: Instant, zoneId: ZoneId): CoreDeviceLocalTime{
            val formatted =
                try {
                    // LocalDateTime.ofInstant throws DateTimeException when the result falls
                    // outside LocalDateTime's range; a formatted result that is not fourteen
                    // digits is rejected later by fromFormatted.
                    LocalDateTime.ofInstant(instant, zoneId).format(STRICT_FORMATTER)
                } catch (e: DateTimeException) {
                    throw IllegalArgumentException(
                        "The Core-family local time is outside protocol range."
                    )
                }
            return fromFormatted(formatted)
        }

        fun fromFormatted(value: String): CoreDeviceLocalTime {
            require(WIRE_VALUE_PATTERN.matches(value)) {
                "A Core-family local time must contain exactly fourteen decimal digits."
            }
            val parsed =
                try {
                    LocalDateTime.parse(value, STRICT_FORMATTER)
                } catch (e: DateTimeParseException) {
                    throw IllegalArgumentException(
                        "The Core-family local time is not a valid calendar value."
                    )
                }
            // The uuuu field parses year zero, so this lower bound is what rejects 00000101000000;
            // the regex already limits the year to four digits.
            require(parsed.year in MINIMUM_PROTOCOL_YEAR..MAXIMUM_PROTOCOL_YEAR) {
                "The Core-family local time year is outside protocol range."
            }
            return CoreDeviceLocalTime(value)
        }
    }
}
