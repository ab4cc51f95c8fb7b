/*
 * Picks a row's shape from its place in a grouped list: outer edges get radius, edges touching
 * neighbor rows get innerRadius.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class SettingsRowCornerStyle {
    TOP,
    BOTTOM,
    CENTER,
    SINGLE
}

fun SettingsRowCornerStyle.toRoundedCornerShape(
    radius: Dp = 16.dp,
    innerRadius: Dp = 4.dp
): RoundedCornerShape = when (this) {
    // Corner order is topStart, topEnd, bottomEnd, bottomStart, so by default TOP is 16 dp above
    // and 4 dp below.
    SettingsRowCornerStyle.TOP -> RoundedCornerShape(radius, radius, innerRadius, innerRadius)
    SettingsRowCornerStyle.BOTTOM -> RoundedCornerShape(innerRadius, innerRadius, radius, radius)
    SettingsRowCornerStyle.CENTER -> RoundedCornerShape(innerRadius)
    SettingsRowCornerStyle.SINGLE -> RoundedCornerShape(radius)
}
