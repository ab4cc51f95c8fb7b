/*
 * Carries the status light flag together with connection and service generation counters.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

data class PulseStatusLightSnapshot(
    val enabled: Boolean,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
)
