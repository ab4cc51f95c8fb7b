/*
 * Asks the device's metronome to enable tap linear regression and returns its BLE result
 * unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

suspend fun enableTapLinearRegression(device: WearableDevice): BleResult<Unit> {
    return device.metronome.enableTapLinearRegression()
}
