/*
 * Saves the user's chosen language, applies it through AppCompat per-app locales and asks Play
 * on-demand delivery for language splits. The two-argument setLocale normalizes the tag, writes it
 * to shared preferences, then applies it. The one-argument form only reapplies what getLocaleCode
 * resolves. getLocaleCode tries the stored tag, then AppCompat's application locales, then the
 * device default. toLanguageArrayForm reduces any tag to the codes used in LANGUAGE_CODE_ARRAY, so
 * a saved tag can be matched against the settings list.
 */
package com.fendebex.pulse.ui.settings.app.language

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import java.util.Locale

class LanguageLocaleHelper {

    companion object {

        /**
         * Reapplies the resolved tag without writing anything back to preferences.
         */
        fun setLocale(context: Context) {
            applyAppLocales(getLocaleCode(context))
        }

        fun setLocale(context: Context, language: String) {
            // The tag is normalized before it is stored, so a picked "zh-rTW" is saved and applied
            // as "zh-TW".
            val normalizedLanguage = normalizeTag(language)
            persist(context, normalizedLanguage)
            applyAppLocales(normalizedLanguage)
        }

        fun getLocaleCode(context: Context): String {
            val storedCode = SharedPreferencesUtils.getString(context, "Locale.Helper.Selected.Language", "")
            // The default "" means nothing was saved, so the lookup falls through to the AppCompat
            // locales.
            if (storedCode.isNotBlank()) return storedCode

            val appLocales = AppCompatDelegate.getApplicationLocales()
            // toLanguageTags joins several locales with commas, for example "en-US,fr". An empty
            // list gives "", which leads to the device default.
            val localeCode = appLocales.toLanguageTags()
            if (localeCode.isNotEmpty()) return localeCode

            return Locale.getDefault().toLanguageTag()
        }

        // Converts a BCP 47 tag into the form used by LANGUAGE_CODE_ARRAY (e.g. "zh-rTW").
        fun toLanguageArrayForm(languageTag: String): String {
            return try {
                // Blank tags, and Chinese codes already in array form, are returned unchanged.
                if (languageTag.isBlank() || languageTag.startsWith("zh-r")) return languageTag

                val locale = Locale.forLanguageTag(languageTag)
                when {
                    // "zh-TW" and "zh-Hant-HK" become "zh-rTW". Any other Chinese tag, such as
                    // "zh" or "zh-CN", becomes "zh-rCN". Every other tag keeps only its language
                    // subtag, so "pt-BR" becomes "pt".
                    locale.language == "zh" && (locale.country == "TW" || languageTag.contains("Hant")) -> {
                        "zh-rTW"
                    }
                    locale.language == "zh" -> {
                        "zh-rCN"
                    }
                    locale.language.isNotBlank() -> {
                        locale.language
                    }
                    else -> languageTag.substringBefore('-').ifBlank { languageTag }
                }
            } catch (_: Exception) {
                // If parsing throws, the text before the first hyphen is used, or the whole tag if
                // that text is blank.
                languageTag.substringBefore('-').ifBlank { languageTag }
            }
        }

        /**
         * LanguageSettingsFragment compares this value with each array code after passing that
         * code through toLanguageArrayForm too.
         */
        fun getDisplayLocaleCode(context: Context): String = toLanguageArrayForm(getLocaleCode(context))

        fun checkLanguagesInstallment(context: Context) {
            val splitInstallManager = SplitInstallManagerFactory.create(context)
            val installedLanguages = splitInstallManager.installedLanguages
            installLanguages(installedLanguages, context)
        }

        /**
         * Compares installedTags with the normalized array codes by exact string and adds every
         * code not found to one request.
         */
        fun installLanguages(installedTags: Set<String>, context: Context) {
            val splitInstallManager = SplitInstallManagerFactory.create(context)
            val request = SplitInstallRequest.newBuilder()
            val languageCodes = context.resources
                .getStringArray(R.array.LANGUAGE_CODE_ARRAY)
                .map { languageCode -> normalizeTag(languageCode) }
            // Stays false when all codes are already installed, so no empty install request is
            // started.
            var canSendRequest = false
            for (languageCode in languageCodes) {
                if (!installedTags.contains(languageCode)) {
                    canSendRequest = true
                    request.addLanguage(Locale.forLanguageTag(languageCode))
                }
            }
            if (canSendRequest) splitInstallManager.startInstall(request.build())
        }

        private fun applyAppLocales(languageTag: String) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
        }

        private fun persist(context: Context, language: String) {
            SharedPreferencesUtils.setString(context, "Locale.Helper.Selected.Language", language)
        }

        // Maps resource-qualifier style codes to BCP 47 tags.
        private fun normalizeTag(code: String): String = when (code) {
            "zh-rTW" -> "zh-TW"
            "zh-rCN" -> "zh-CN"
            else -> code
        }
    }
}
