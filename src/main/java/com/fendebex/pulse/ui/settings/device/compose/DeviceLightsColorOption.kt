/*
 * Pairs a drawable resource ID with a text label for one color choice.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.annotation.DrawableRes

data class DeviceLightsColorOption(
    @DrawableRes val iconResId: Int,
    val label: String
)
