package com.fendebex.pulse.utilities.extension

import com.parse.ParseObject
import java.util.Locale

/**
 * Matches on the language code only, e.g. "de" for de_DE. Returns null when neither that key nor
 * "en" is present.
 */
fun ParseObject.localizedString(dictionMap : Map<String, String>): String? {
    val language = Locale.getDefault().language
    return dictionMap[language] ?: dictionMap["en"]
}
// Returns the value for the current language, falling back to English
fun Map<*, *>?.localizedFromParseMap(): String?{
    if (this == null) return null

    val language = Locale.getDefault().language
    val keyj = this[language]
    // Non-string values come back via toString.
    return (keyj ?: this["en"])?.toString()
}
