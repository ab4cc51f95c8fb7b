/*
 * Pairs a connection counter with a services counter; data class equality compares both.
 */
package com.fendebex.bluetooth.wearable.settings

data class DeviceSettingsGeneration(
    val connection: Long,
    val services: Long,
)
