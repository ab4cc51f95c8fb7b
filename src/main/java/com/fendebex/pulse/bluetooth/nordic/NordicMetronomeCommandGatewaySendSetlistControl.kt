/*
 * Passes a SetlistControlCommand unchanged to the device's metronome and returns the BleResult
 * from that suspending call.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun WearableDevice.sendSetlistControl(command: SetlistControlCommand): BleResult<Unit> =
    metronome.sendSetlistControl(command)
