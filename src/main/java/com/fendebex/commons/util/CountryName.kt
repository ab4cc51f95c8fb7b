package com.fendebex.commons.util

import androidx.core.text.HtmlCompat

/**
 * Strips HTML markup and decodes entities, e.g. "&amp;" becomes "&".
 */
fun String.decodedCountryName(): String {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}
