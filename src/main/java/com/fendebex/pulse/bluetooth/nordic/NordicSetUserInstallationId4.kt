/*
 * Forwards the id to device.settings.setUserInstallationId and returns its BLE result unchanged,
 * with the same body as nordicSetUserInstallationId2.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt

suspend fun nordicSetUserInstallationId4(
    device: WearableDevice,
    userInstallationId: String,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.setUserInstallationId(userInstallationId)
}
