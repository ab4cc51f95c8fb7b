package com.fendebex.home.v4.utils

import androidx.compose.ui.graphics.Color

/**
 * Value equality across all fields; copy() can override a single color while keeping the rest.
 */
data class HomeColors(
    val sbTextColor: Color,
    val neutral100: Color,
    val neutral200: Color,
    val neutral500: Color,
    val neutral600: Color,
    val neutral800: Color,
    val defaultHighlightColor: Color,
    val plusHighlightColor: Color,
    val blueThemed: Color,
    val trackingHighlightColor: Color,
    val sbPlainNegativeColor: Color,
    val sbBackgroundGrey: Color,
    val sbGreyLightColor: Color,
    val bgHomeStreakLock: Color,
    val foregroundTextColor: Color
)
