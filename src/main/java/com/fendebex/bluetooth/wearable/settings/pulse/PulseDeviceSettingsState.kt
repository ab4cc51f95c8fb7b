/*
 * Holds the status-light snapshot, null when absent, and a closed flag.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

data class PulseDeviceSettingsState(
    val statusLight: PulseStatusLightSnapshot? = null,
    val closed: Boolean = false,
)
