/*
 * Immutable holder for the vibration toggle, accent marker choices and vibration sections; data
 * class equality compares all five fields.
 */
package com.fendebex.pulse.ui.settings.device.compose

import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerItem

data class DeviceVibrationsUiState(
    val vibrationsEnabled: Boolean = false,
    val accentMarkers: List<SettingsAccentMarkerItem> = emptyList(),
    val selectedAccentMarkerKey: String = "",
    val sections: List<DeviceVibrationSection> = emptyList(),
    val selectedHapticOrdinal: Int = 0
)
