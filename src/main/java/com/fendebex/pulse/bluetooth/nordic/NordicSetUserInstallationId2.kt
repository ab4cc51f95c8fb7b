/*
 * Passes the installation id string unchanged to device.settings.setUserInstallationId and returns
 * its BLE result; empty ids are not checked here.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

suspend fun nordicSetUserInstallationId2(
    device: WearableDevice,
    userInstallationId: String,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.setUserInstallationId(userInstallationId)
}
