/*
 * Holds the color set for a settings screen and derives matching top app bar colors from it.
 */
package com.fendebex.commons.ui

import androidx.compose.ui.graphics.Color

data class FendebexSettingsScreenColors(
    val backgroundColor: Color,
    val rowColor: Color,
    val pressedRowColor: Color,
    val textColor: Color,
    val subtitleColor: Color,
    val iconContainerColor: Color,
    val primaryColor: Color,
    val appBarShadowColor: Color = Color.Transparent,
) {
    fun topAppBarColors(): FendebexTopAppBarColors {
        // Both container colors take backgroundColor, so the bar keeps the screen background when
        // content scrolls. The title, navigation icon and actions all share textColor.
        return FendebexTopAppBarColors(
            containerColor = backgroundColor,
            scrolledContainerColor = backgroundColor,
            titleColor = textColor,
            navigationIconColor = textColor,
            actionColor = textColor,
            iconContainerColor = iconContainerColor,
            shadowColor = appBarShadowColor,
        )
    }
}
