/*
 * Supplies default sizes and theme-based colors for the top app bar. colors() resolves every color
 * the caller omits from a theme attribute through themeColor. themeColor reads LocalContext, so
 * both must run in composition.
 */
package com.fendebex.commons.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

object FendebexTopAppBarDefaults {
    val LargeExpandedHeight = 122.dp
    val NavigationIconContainerSize = 38.dp
    val NavigationIconStartPadding = 12.dp
    val NavigationIconTitleGap = 16.dp
    /**
     * This is the horizontal space reserved before the title: 12 + 38 + 16 = 66dp. Changing any of
     * the three parts shifts the title.
     */
    val NavigationIconSlotWidth = NavigationIconStartPadding + NavigationIconContainerSize + NavigationIconTitleGap
    val NavigationIconButtonHeight = 48.dp
    val TextActionEndMargin = 16.dp

    /**
     * Default arguments are evaluated in order, so navigationIconColor and actionColor pick up
     * titleColor, including a caller-supplied value. The scrolled container defaults to neutral300
     * rather than the container's neutral100.
     */
    @Composable
    fun colors(
        containerColor: Color = themeColor(R.attr.neutral100),
        scrolledContainerColor: Color = themeColor(R.attr.neutral300),
        titleColor: Color = themeColor(R.attr.neutral900),
        navigationIconColor: Color = titleColor,
        actionColor: Color = titleColor,
        iconContainerColor: Color = themeColor(R.attr.neutral200),
        shadowColor: Color = themeColor(R.attr.toolBarShadowBackgroundColor),
    ) = FendebexTopAppBarColors(
        containerColor = containerColor,
        scrolledContainerColor = scrolledContainerColor,
        titleColor = titleColor,
        navigationIconColor = navigationIconColor,
        actionColor = actionColor,
        iconContainerColor = iconContainerColor,
        shadowColor = shadowColor,
    )

    /**
     * Resolves against the composition's current context, like fendebexThemeAttrColor.
     */
    @Composable
    fun themeColor(attr: Int): Color {
        val context = LocalContext.current
        return Color(ColorsUtil.resolveColorInt(context, attr))
    }
}
