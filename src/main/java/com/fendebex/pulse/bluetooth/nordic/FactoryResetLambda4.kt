package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

/** Issues a factory reset through the device settings. */
internal suspend fun factoryResetLambda4(device: WearableDevice): BleResult<CoreDeviceSettingsCommandReceipt> = device.settings.factoryReset()
