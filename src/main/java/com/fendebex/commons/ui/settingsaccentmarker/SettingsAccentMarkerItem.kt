/*
 * Holds one marker's key, color and accent kind; a non-null iconResId switches it to a wheel icon.
 */
package com.fendebex.commons.ui.settingsaccentmarker

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

data class SettingsAccentMarkerItem(
    val key: String,
    val markerColor: Color,
    val accentType: SettingsAccentMarkerType,
    @DrawableRes val iconResId: Int? = null
)
