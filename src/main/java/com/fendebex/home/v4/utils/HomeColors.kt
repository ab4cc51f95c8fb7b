/*
 * Resolves a fixed set of theme colour attributes into a value object and exposes it through a
 * composition local, alongside shared card shapes. rememberHomeColors resolves all fifteen
 * attributes together and caches them until the context, theme or UI mode changes. Reading
 * LocalHomeColors where no value has been provided gives the default instance, in which every
 * colour is Color.Unspecified. rememberResolvedThemeColor applies the same caching to a single
 * attribute.
 */
package com.fendebex.home.v4.utils

import androidx.annotation.AttrRes
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

/**
 * Each field holds a colour resolved from the matching attribute listed in rememberHomeColors;
 * being a data class, two instances are equal when all fifteen colours match.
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

/**
 * As a static local, providing a new value recomposes the whole subtree under the provider rather
 * than only the readers, which suits values that change only with theme or night mode.
 */
val LocalHomeColors = staticCompositionLocalOf {
    HomeColors(
        sbTextColor = Color.Unspecified,
        neutral100 = Color.Unspecified,
        neutral200 = Color.Unspecified,
        neutral500 = Color.Unspecified,
        neutral600 = Color.Unspecified,
        neutral800 = Color.Unspecified,
        defaultHighlightColor = Color.Unspecified,
        plusHighlightColor = Color.Unspecified,
        blueThemed = Color.Unspecified,
        trackingHighlightColor = Color.Unspecified,
        sbPlainNegativeColor = Color.Unspecified,
        sbBackgroundGrey = Color.Unspecified,
        sbGreyLightColor = Color.Unspecified,
        bgHomeStreakLock = Color.Unspecified,
        foregroundTextColor = Color.Unspecified
    )
}

/**
 * 16dp corner radius used for home cards.
 */
val homeCardShape = RoundedCornerShape(16.dp)
/**
 * This is the same instance as homeCardShape, so changing the home card radius also changes streak
 * cards.
 */
val streakCardShape = homeCardShape

@Composable
fun rememberHomeColors(): HomeColors {
    val context = LocalContext.current
    val theme = context.theme
    val configuration = LocalConfiguration.current
    // Re-resolved whenever the context, theme or night mode changes.
    return remember(context, theme, configuration.uiMode) {
        // A new instance is created only when a key changes, so readers receive the same object
        // across ordinary recompositions.
        HomeColors(
            sbTextColor = resolveThemeColor(context, R.attr.SBTextColor),
            neutral100 = resolveThemeColor(context, R.attr.neutral100),
            neutral200 = resolveThemeColor(context, R.attr.neutral200),
            neutral500 = resolveThemeColor(context, R.attr.neutral500),
            neutral600 = resolveThemeColor(context, R.attr.neutral600),
            neutral800 = resolveThemeColor(context, R.attr.neutral800),
            defaultHighlightColor = resolveThemeColor(context, R.attr.defaultHighlightColor),
            plusHighlightColor = resolveThemeColor(context, R.attr.plusHighlightColor),
            blueThemed = resolveThemeColor(context, R.attr.blueThemed),
            trackingHighlightColor = resolveThemeColor(context, R.attr.trackingHighlightColor),
            sbPlainNegativeColor = resolveThemeColor(context, R.attr.SBPlainNegativeColor),
            sbBackgroundGrey = resolveThemeColor(context, R.attr.SBBackgroundGrey),
            sbGreyLightColor = resolveThemeColor(context, R.attr.SBGreyLightColor),
            bgHomeStreakLock = resolveThemeColor(context, R.attr.bg_home_streak_lock),
            foregroundTextColor = resolveThemeColor(context, R.attr.foregroundTextColor)
        )
    }
}

/**
 * Wraps the ARGB int from ColorsUtil as-is; unlike getThemeColor, there is no Color.Unspecified
 * fallback here.
 */
private fun resolveThemeColor(context: android.content.Context, attrRes: Int): Color =
    Color(ColorsUtil.resolveColorInt(context, attrRes))

@Composable
fun rememberResolvedThemeColor(@AttrRes attrRes: Int): Color {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val theme = context.theme
    // attrRes is a key so that a call site switching attributes resolves again instead of
    // returning the cached colour.
    return remember(context, theme, configuration.uiMode, attrRes) {
        val value = ColorsUtil.resolveColorInt(context, attrRes)
        Color(value)
    }
}
