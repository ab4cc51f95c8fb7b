package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

/** Sets the colour for the given accent on the device's metronome. */
suspend fun WearableDevice.setAccentColor(
    accent: Int,
    color: SbDeviceColor,
    isPlaying: Boolean,
): BleResult<Unit> = metronome.setAccentColor(accent, color, isPlaying)
