/*
 * Immutable state for lights settings: an on/off flag, accent marker items with a selected key,
 * color options with a selected index, and a match-section-color flag.
 */
package com.fendebex.pulse.ui.settings.device.compose

import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerItem

data class DeviceLightsSettingsUiState(
    val lightsEnabled: Boolean = false,
    val accentMarkers: List<SettingsAccentMarkerItem> = emptyList(),
    val selectedAccentMarkerKey: String = "",
    val colorOptions: List<DeviceLightsColorOption> = emptyList(),
    val selectedColorIndex: Int = 0,
    val matchSectionColor: Boolean = false
)
