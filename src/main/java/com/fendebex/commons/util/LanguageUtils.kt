/*
 * Derives a language code from the default locale, adding a Hant or Hans script suffix for
 * Chinese, and maps that code to a fixed index.
 */
package com.fendebex.commons.util

import java.util.Locale

object LanguageUtils {

    fun getDefaultLanguageCode(): String {
        var defaultLangCode = Locale.getDefault().language
        // An empty language falls back to "en".
        if (defaultLangCode.isNullOrEmpty()) defaultLangCode = Locale.US.language

        if (defaultLangCode == Locale("zh").language) {
            // Chinese locales other than the four listed become zh-Hant only if their string
            // contains "Hant", ignoring case; all others become zh-Hans.
            defaultLangCode += when (Locale.getDefault().toString()) {
                "zh_TW" -> "-Hant"
                "zh_TW_#Hant" -> "-Hant"
                "zh_CN" -> "-Hans"
                "zh_CN_#Hans" -> "-Hans"
                else -> if (Locale.getDefault().toString().contains("Hant", true)) {
                    "-Hant"
                } else {
                    "-Hans"
                }
            }
        }

        return defaultLangCode
    }

    /**
     * Unlisted codes get 1, the same index as English; German is 0.
     */
    fun getLanguageStringIndexForCurrentLocale(): Int =
        when (getDefaultLanguageCode()) {
            "en" -> 1
            "de" -> 0
            "es" -> 2
            "fr" -> 3
            "it" -> 4
            "ja" -> 5
            "ko" -> 6
            "pt" -> 7
            "ru" -> 8
            "zh-Hans" -> 9
            "zh-Hant" -> 10
            else -> 1 // defaults to English
        }
}
