/*
 * Carries one admitted command's profile, target characteristic and operation name into later
 * rechecks and transport options.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

internal data class CoreDeviceSettingsCommandContext(
    val profile: DeviceProfileSnapshot,
    val characteristic: BleCharacteristic,
    val operation: String,
)
