package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

/** Sends the status colour for the given identifier to the device's metronome. */
suspend fun WearableDevice.sendStatusColor(
    identifier: Int,
    color: SbDeviceColor,
): BleResult<Unit> = metronome.sendStatusColor(identifier, color)
