/*
 * Pairs a fixed ColorType with drawable, name and core values that can be reassigned.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

data class ColorSettingsItem(
    val colorType: ColorType,
    var colorDrawable: Int,
    var colorName: String,
    var sbColorCore: Int
)
