package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

/**
 * Sends a color preview through the device's metronome.
 */
suspend fun WearableDevice.sendColorPreview(color: SbDeviceColor): BleResult<Unit> =
    metronome.sendColorPreview(color)
