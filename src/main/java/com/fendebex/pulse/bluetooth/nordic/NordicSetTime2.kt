/*
 * Forwards the instant and zone unchanged to device.settings.setTime and returns its BLE result as
 * is; this function adds no checks or retries.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.core.CoreDeviceSettingsCommandReceipt
import java.time.Instant
import java.time.ZoneId

suspend fun nordicSetTime2(
    device: WearableDevice,
    instant: Instant,
    zoneId: ZoneId,
): BleResult<CoreDeviceSettingsCommandReceipt> {
    return device.settings.setTime(instant, zoneId)
}
