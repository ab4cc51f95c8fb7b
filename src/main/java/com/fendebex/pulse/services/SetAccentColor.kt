/*
 * Sets one accent's color on the wearable's metronome, always sending isPlaying as true whatever
 * the real play state is.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbDeviceColor

suspend fun setAccentColor(device: WearableDevice, accent: Int, color: SbDeviceColor): BleResult<Unit> =
    device.metronome.setAccentColor(
        accent = accent,
        color = color,
        isPlaying = true,
    )
