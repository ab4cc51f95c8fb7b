/*
 * Holds one language option's code, display title and changeable selection flag.
 */
package com.fendebex.pulse.ui.settings.app.language

data class LanguageSettingsItem(
    val languageCode: String,
    val languageTitle: String,
    var isSelected: Boolean
) {
    fun setLanguageSelected(selected: Boolean) {
        isSelected = selected
    }
}
