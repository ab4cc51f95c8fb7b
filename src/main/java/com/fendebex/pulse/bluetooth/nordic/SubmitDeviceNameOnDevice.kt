/*
 * Writes a new device name through the wearable's settings and returns the command outcome with a
 * name-write receipt wrapped in a BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.WearableDeviceNameWriteReceipt
import com.fendebex.bluetooth.wearable.settings.command.WearableSettingsCommandOutcome

internal suspend fun WearableDevice.submitDeviceNameOnDevice(
    name: String,
): BleResult<WearableSettingsCommandOutcome<WearableDeviceNameWriteReceipt>> {
    // The name is forwarded as given; this function neither trims nor checks it.
    return settings.submitDeviceName(name)
}
