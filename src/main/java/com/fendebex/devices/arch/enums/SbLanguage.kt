/*
 * Converts SbLanguage to and from the phone locale's language index, language-code strings,
 * zero-based list positions and single bytes. Each conversion is a stateless companion function,
 * and each lookup from an outside form falls back to english when the input is not recognised. The
 * byte numbering differs from declaration order, so getByteForLanguage and getLanguageForByte must
 * be edited together.
 */
package com.fendebex.devices.arch.enums

import com.fendebex.commons.util.LanguageUtils
import java.util.Locale

enum class SbLanguage {
    undefined, german, english, spanish, french, italian, japanese, korean, portuguese, russian, chineseSimplified, chineseTraditional;

    companion object {
        /**
         * Convenient function to determine the [SbLanguage] by the language of the phone (locale)
         */
        val valueForCurrentLocale: SbLanguage
            get() {
                val languageStringIndex = LanguageUtils.getLanguageStringIndexForCurrentLocale()
                return values().firstOrNull {
                    // The index is offset by one because undefined holds ordinal 0, so index 0
                    // gives german; an index past chineseTraditional matches nothing and yields
                    // english.
                    it.ordinal == languageStringIndex + 1
                } ?: english
            }

        fun getValueForLanguageCode(languageCode: String?): SbLanguage {
            // Keeps only the first entry of a comma-separated list, so "pt_BR,en" becomes "pt_BR";
            // null becomes empty.
            val normalizedLanguageCode = languageCode
                ?.substringBefore(',')
                ?.trim()
                .orEmpty()

            if (normalizedLanguageCode.isBlank()) return english

            val sanitizedCode = normalizedLanguageCode.replace('_', '-')
            val loweredCode = sanitizedCode.lowercase(Locale.ROOT)
            // Chinese is checked before locale parsing because the region or script decides the
            // variant: "zh_TW" lowers to "zh-tw" and gives chineseTraditional, while "zh-CN" gives
            // chineseSimplified.
            if (loweredCode.startsWith("zh")) {
                return if (
                    "tw" in loweredCode ||
                    "hant" in loweredCode ||
                    "rtw" in loweredCode
                ) {
                    chineseTraditional
                } else {
                    chineseSimplified
                }
            }

            val parsedLanguage = Locale.forLanguageTag(sanitizedCode).language
            // For a tag that is not well formed, Locale gives a blank language, so the text before
            // the first hyphen is used instead.
            when (parsedLanguage.ifBlank { loweredCode.substringBefore('-') }) {
                "de" -> return german
                "en" -> return english
                "es" -> return spanish
                "fr" -> return french
                "it" -> return italian
                "ja" -> return japanese
                "ko" -> return korean
                "pt" -> return portuguese
                "ru" -> return russian
            }
            return english
        }

        fun getValueForPosition(position: Int): SbLanguage {
            // Positions 0 to 10 follow declaration order without undefined, which is ordinal minus
            // one.
            return when (position) {
                0 -> german
                1 -> english
                2 -> spanish
                3 -> french
                4 -> italian
                5 -> japanese
                6 -> korean
                7 -> portuguese
                8 -> russian
                9 -> chineseSimplified
                10 -> chineseTraditional
                else -> english
            }
        }

        fun getByteForLanguage(language: SbLanguage): Byte {
            // Both undefined and english encode to 0, and 0 decodes to english, so undefined comes
            // back as english after a round trip.
            val number = when (language) {
                undefined -> 0
                german -> 1
                english -> 0
                spanish -> 4
                french -> 2
                italian -> 3
                japanese -> 9
                korean -> 8
                portuguese -> 10
                russian -> 7
                chineseSimplified -> 5
                chineseTraditional -> 6
            }
            return number.toByte()
        }

        fun getLanguageForByte(value: Byte): SbLanguage {
            // Values outside 0 to 10, including negative bytes, decode to english.
            when (value.toInt()) {
                0 -> return english
                1 -> return german
                2 -> return french
                3 -> return italian
                4 -> return spanish
                5 -> return chineseSimplified
                6 -> return chineseTraditional
                7 -> return russian
                8 -> return korean
                9 -> return japanese
                10 -> return portuguese
            }
            return english
        }
    }
}
