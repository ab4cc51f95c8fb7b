/*
 * Reads the chosen language code from shared preferences, falling back to the device locale's
 * language, and a private helper maps such codes to Locale objects.
 */
package com.fendebex.commons.util.language

import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.context.CommonAppContext

import java.util.Locale

class InternalLocaleHelper {
    companion object {
        fun getLocaleCode(): String {
            return SharedPreferencesUtils.getString(
                CommonAppContext.context,
                "Locale.Helper.Selected.Language",
                Locale.getDefault().language,
            )
        }
        
        @Suppress("SameParameterValue")
        private fun getLocaleFromLanguageCode(language: String): Locale {
            // The "zh-rTW" and "zh-rCN" forms give country-specific Chinese locales; anything else
            // becomes a language-only Locale, so "fr" gives Locale("fr").
            return when(language){
                "zh-rTW" -> Locale.TAIWAN
                "zh-rCN" -> Locale.CHINA
                else -> Locale(language)
            }
        }
    }
}
