package com.fendebex.bluetooth.wearable.settings

/**
 * As a data class, two generations are equal only when both counters match.
 */
internal data class DeviceSettingsGeneration(
    val connection: Long,
    val services: Long,
)
