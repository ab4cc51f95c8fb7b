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
 * Every color defaults to Color.Unspecified, so a composable that reads this without an enclosing
 * provider gets no real theme colors. Being static, providing a new value recomposes the whole
 * subtree below the provider rather than only its readers.
 */
val LocalHomeColors = staticCompositionLocalOf {
    HomeColors(
        primaryText = Color.Unspecified,
        neutral100 = Color.Unspecified,
        neutral200 = Color.Unspecified,
        neutral500 = Color.Unspecified,
        neutral600 = Color.Unspecified,
        neutral800 = Color.Unspecified,
        defaultHighlight = Color.Unspecified,
        plusHighlight = Color.Unspecified,
        blueThemed = Color.Unspecified,
        trackingHighlight = Color.Unspecified,
        plainNegative = Color.Unspecified,
        backgroundGrey = Color.Unspecified,
        greyLight = Color.Unspecified,
        lockBackground = Color.Unspecified,
        foregroundTextColor = Color.Unspecified
    )
}

val HomeCardShape = RoundedCornerShape(16.dp)
/**
 * This is the same instance as HomeCardShape, so changing the home card radius also changes streak
 * cards.
 */
val StreakCardShape = HomeCardShape

@Composable
fun rememberHomeColors(): HomeColors {
    val context = LocalContext.current
    val theme = context.theme
    val configuration = LocalConfiguration.current
    // Re-resolved whenever the context, theme or night mode changes.
    return remember(context, theme, configuration.uiMode) {
        HomeColors(
            primaryText = resolveThemeColor(context, R.attr.SBTextColor),
            neutral100 = resolveThemeColor(context, R.attr.neutral100),
            neutral200 = resolveThemeColor(context, R.attr.neutral200),
            neutral500 = resolveThemeColor(context, R.attr.neutral500),
            neutral600 = resolveThemeColor(context, R.attr.neutral600),
            neutral800 = resolveThemeColor(context, R.attr.neutral800),
            defaultHighlight = resolveThemeColor(context, R.attr.defaultHighlightColor),
            plusHighlight = resolveThemeColor(context, R.attr.plusHighlightColor),
            blueThemed = resolveThemeColor(context, R.attr.blueThemed),
            trackingHighlight = resolveThemeColor(context, R.attr.trackingHighlightColor),
            plainNegative = resolveThemeColor(context, R.attr.SBPlainNegativeColor),
            backgroundGrey = resolveThemeColor(context, R.attr.SBBackgroundGrey),
            greyLight = resolveThemeColor(context, R.attr.SBGreyLightColor),
            lockBackground = resolveThemeColor(context, R.attr.bg_home_streak_lock),
            foregroundTextColor = resolveThemeColor(context, R.attr.foregroundTextColor)
        )
    }
}

/**
 * The resolved int is read as packed ARGB, so its alpha byte carries over to the Compose Color.
 */
private fun resolveThemeColor(context: android.content.Context, attrRes: Int): Color =
    Color(ColorsUtil.resolveColorInt(context, attrRes))

@Composable
fun rememberResolvedThemeColor(@AttrRes attrRes: Int): Color {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val theme = context.theme
    // attrRes is a key so that a call with a different attribute does not reuse a color cached for
    // the previous one.
    return remember(context, theme, configuration.uiMode, attrRes) {
        val value = ColorsUtil.resolveColorInt(context, attrRes)
        Color(value)
    }
}
