/*
 * Carries the colors a top app bar needs. scrolledContainerColor defaults to containerColor, so a
 * bar given only one container color keeps it when scrolled.
 */
package com.fendebex.commons.ui

import androidx.compose.ui.graphics.Color

data class FendebexTopAppBarColors(
    val containerColor: Color,
    val scrolledContainerColor: Color = containerColor,
    val titleColor: Color,
    val navigationIconColor: Color,
    val actionColor: Color,
    val iconContainerColor: Color,
    val shadowColor: Color,
)
