/*
 * Maps the stored "theme_mode" preference to an AppCompat night mode and applies it process-wide
 * through setDefaultNightMode; a missing or unrecognised value means dark mode.
 */
package com.fendebex.commons.util.context

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import com.fendebex.commons.util.SharedPreferencesUtils

import kotlin.jvm.JvmStatic

object ThemeManager {
    private fun getNightMode(context: Context) : Int {
        return when (SharedPreferencesUtils.getString(context, "theme_mode", "dark_theme")) {
            "light_theme" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark_theme" -> AppCompatDelegate.MODE_NIGHT_YES
            "system_theme" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else -> AppCompatDelegate.MODE_NIGHT_YES
        }
    }

    /**
     * True only for an exact "light_theme" value, so "system_theme" returns false even when the
     * device is in light mode.
     */
    fun isLightTheme(context: Context) : Boolean {
        return SharedPreferencesUtils.getString(context, "theme_mode", "dark_theme").contentEquals("light_theme")
    }

    /**
     * Lets Java callers write ThemeManager.applyTheme(context) without going through INSTANCE.
     */
    @JvmStatic
    fun applyTheme(context: Context) {
        AppCompatDelegate.setDefaultNightMode(getNightMode(context))
    }
}
