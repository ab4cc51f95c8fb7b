/*
 * Immutable alarm settings state holding one vibration pattern, defaulting to gradual build-up.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class AlarmSettingsUiState(
    val selectedPattern: AlarmVibrationPattern = AlarmVibrationPattern.GRADUAL_BUILD_UP,
)
