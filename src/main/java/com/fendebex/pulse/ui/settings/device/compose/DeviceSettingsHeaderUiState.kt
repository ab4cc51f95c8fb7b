/*
 * Groups the header's data: device, name, firmware, product name, battery text and level, charging
 * flag and connection state, plus a render token.
 */
package com.fendebex.pulse.ui.settings.device.compose

import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionState

data class DeviceSettingsHeaderUiState(
    val title: String,
    val device: SbDevice,
    val renderToken: Int,
    val name: String,
    val firmwareVersion: String,
    val productName: String,
    val batteryText: String,
    val connectionState: SettingsDeviceConnectionState,
    val isCharging: Boolean,
    val batteryLevel: Int
)
