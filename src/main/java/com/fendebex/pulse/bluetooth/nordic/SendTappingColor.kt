package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

/** Sends the tapping colour to the device's metronome. */
suspend fun WearableDevice.sendTappingColor(color: SbDeviceColor): BleResult<Unit> =
    metronome.sendTappingColor(color)
