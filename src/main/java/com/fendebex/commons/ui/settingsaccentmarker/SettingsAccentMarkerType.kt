/*
 * The three accent kinds a SettingsAccentMarkerItem can carry as its accentType.
 */
package com.fendebex.commons.ui.settingsaccentmarker

enum class SettingsAccentMarkerType {
    ACCENT_ONE,
    ACCENT_TWO,
    ACCENT_THREE
}
