package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

/**
 * Sends the advertisement color through the device's metronome.
 */
suspend fun WearableDevice.sendAdvertisementColor(color: SbDeviceColor): BleResult<Unit> =
    metronome.sendAdvertisementColor(color)
