/*
 * Passes the instant and zone straight to device.settings.setTime and returns that BLE result
 * unchanged, with the same body as nordicSetTime2.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import java.time.Instant
import java.time.ZoneId

suspend fun nordicSetTime4(
    device: WearableDevice,
    instant: Instant,
    zoneId: ZoneId,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.setTime(instant, zoneId)
}
