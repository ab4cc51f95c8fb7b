package com.fendebex.bluetooth.wearable.settings.appdock

import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

/** Fixed wearable and GATT generation context from one accepted App Dock use. */
internal data class CoreAppDockSettingsContext(
    val profile: DeviceProfileSnapshot,
    val characteristic: BleCharacteristic,
)
