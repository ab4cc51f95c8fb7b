package com.fendebex.bluetooth.wearable.settings.pulse

/**
 * Holds only the status light's enabled flag, with no generation counters.
 */
data class PulseStatusLightState(
    val enabled: Boolean,
)
