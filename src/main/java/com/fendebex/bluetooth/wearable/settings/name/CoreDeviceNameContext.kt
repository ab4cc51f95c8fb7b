/*
 * Pairs the profile snapshot a name write was resolved against with its target characteristic.
 */
package com.fendebex.bluetooth.wearable.settings.name

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

internal data class CoreDeviceNameContext(
    val profile: DeviceProfileSnapshot,
    val characteristic: BleCharacteristic,
)
