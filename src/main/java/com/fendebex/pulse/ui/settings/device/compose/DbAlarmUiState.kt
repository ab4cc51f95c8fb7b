/*
 * Immutable state holding a single volume alarm toggle, off by default.
 */
package com.fendebex.pulse.ui.settings.device.compose

data class DbAlarmUiState(
    val isVolumeAlarmEnabled: Boolean = false
)
