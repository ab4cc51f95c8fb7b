/*
 * Three ordered positions, TOP, CENTER and BOTTOM, visible only inside this module.
 */
package com.fendebex.commons.ui.settingsaccentmarker

internal enum class SettingsAccentMarkerSegment {
    TOP,
    CENTER,
    BOTTOM
}
