package com.fendebex.home.v4.viewmodel

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.model.HomeRowModel
import java.util.Locale

/**
 * Sixty days is 5,184,000,000 ms, beyond Int range. The trailing 1000L makes the last
 * multiplication Long.
 */
private const val NEWSLETTER_REFRESH_INTERVAL_MS = 60 * 24 * 60 * 60 * 1000L

// The first row keeps its position; only rows after it are reordered.
internal fun List<HomeRowModel>.swapWithPrevious(id: String): List<HomeRowModel> {
    val index = indexOfFirst { it.id == id }
    // This covers not found (-1), the first row, and the second row, which would otherwise swap
    // into first place.
    if (index <= 1) return this
    return toMutableList().apply {
        val tmp = this[index - 1]
        this[index - 1] = this[index]
        this[index] = tmp
    }
}

internal fun List<HomeRowModel>.swapWithNext(id: String): List<HomeRowModel> {
    val index = indexOfFirst { it.id == id }
    // The first row stays put, and the last row has no row after it.
    if (index == -1 || index >= lastIndex || index == 0) return this
    return toMutableList().apply {
        val tmp = this[index + 1]
        this[index + 1] = this[index]
        this[index] = tmp
    }
}

internal fun Context.homeLocalizedResourceContext(): Context {
    val selectedLanguage = SharedPreferencesUtils.getString(
        this,
        "Locale.Helper.Selected.Language",
        Locale.getDefault().toLanguageTag()
    )
    val locale = Locale.forLanguageTag(
        selectedLanguage.ifBlank { Locale.getDefault().toLanguageTag() }
    )
    val config = Configuration(resources.configuration).apply {
        setLocale(locale)
        setLocales(LocaleList(locale))
    }
    return createConfigurationContext(config)
}

internal fun Configuration.homeLocaleTag(): String {
    return locales.get(0)?.toLanguageTag().orEmpty()
}
