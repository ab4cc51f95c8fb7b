/*
 * Calls device.settings.unlockFirstUse with no arguments and returns its BLE result unchanged,
 * with the same body as nordicUnlockFirstUse4.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

suspend fun nordicUnlockFirstUse2(
    device: WearableDevice,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.unlockFirstUse()
}
