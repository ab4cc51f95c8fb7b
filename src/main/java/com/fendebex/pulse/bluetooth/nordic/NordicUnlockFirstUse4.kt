/*
 * Delegates to device.settings.unlockFirstUse and returns its BLE result as is, just as
 * nordicUnlockFirstUse2 does.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

suspend fun nordicUnlockFirstUse4(
    device: WearableDevice,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.unlockFirstUse()
}
