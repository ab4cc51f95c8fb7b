/*
 * Holds one BLE characteristic together with the write type chosen for supported device settings.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleWriteType

data class SupportedDeviceSettingsPolicy(
    val characteristic: BleCharacteristic,
    val writeType: BleWriteType
)
