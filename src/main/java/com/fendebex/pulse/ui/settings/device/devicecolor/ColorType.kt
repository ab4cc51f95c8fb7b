/*
 * Enumerates twelve color choices in declaration order; NO_COLOR comes first, so its ordinal is
 * zero.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

enum class ColorType {
    NO_COLOR,
    WHITE_COLOR,
    YELLOW_COLOR,
    ORANGE_COLOR,
    RED_COLOR,
    PINK_COLOR,
    PURPLE_COLOR,
    BLUE_COLOR,
    AZURE_COLOR,
    TEAL_COLOR,
    GREEN_COLOR,
    LIME_GREEN_COLOR
}
