/*
 * Builds FendebexSettingsScreenColors during composition by resolving theme attributes against the
 * current context. The defaults come from the neutral attribute scale. Each attribute goes through
 * fendebexThemeAttrColor, which reads LocalContext and wraps the int from ColorsUtil in a Compose
 * Color. Only the primary color may come from a color resource instead of an attribute.
 */
@file:JvmName("FendebexSettingsScreenColorsKt")

package com.fendebex.commons.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

@Composable
fun fendebexSettingsScreenColors(
    backgroundAttr: Int = R.attr.neutral100,
    rowAttr: Int = R.attr.neutral200,
    pressedRowAttr: Int = R.attr.neutral500,
    textAttr: Int = R.attr.neutral900,
    subtitleAttr: Int = R.attr.neutral800,
    iconContainerAttr: Int = R.attr.neutral500,
    primaryColorRes: Int = R.color.Primary500,
    primaryAttr: Int? = null,
    appBarShadowColor: Color = Color.Transparent,
): FendebexSettingsScreenColors {
    // A theme attribute, when given, takes precedence over the color resource
    val primaryColor = if (primaryAttr != null) {
        fendebexThemeAttrColor(primaryAttr)
    } else {
        colorResource(id = primaryColorRes)
    }

    // The shadow color is passed through without being resolved. Its transparent default gives the
    // derived app bar a transparent shadow color unless a caller sets one.
    return FendebexSettingsScreenColors(
        backgroundColor = fendebexThemeAttrColor(backgroundAttr),
        rowColor = fendebexThemeAttrColor(rowAttr),
        pressedRowColor = fendebexThemeAttrColor(pressedRowAttr),
        textColor = fendebexThemeAttrColor(textAttr),
        subtitleColor = fendebexThemeAttrColor(subtitleAttr),
        iconContainerColor = fendebexThemeAttrColor(iconContainerAttr),
        primaryColor = primaryColor,
        appBarShadowColor = appBarShadowColor,
    )
}

@Composable
fun fendebexThemeAttrColor(attr: Int): Color {
    val context = LocalContext.current
    // Color(Int) reads the resolved int as packed ARGB.
    return Color(ColorsUtil.resolveColorInt(context, attr))
}
