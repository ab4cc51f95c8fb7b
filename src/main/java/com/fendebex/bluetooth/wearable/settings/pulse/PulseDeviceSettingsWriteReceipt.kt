/*
 * Names the written setting, its verification level, and the connection and service generations.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

data class PulseDeviceSettingsWriteReceipt(
    val setting: PulseDeviceSetting,
    val verification: PulseDeviceSettingsVerification,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
)
