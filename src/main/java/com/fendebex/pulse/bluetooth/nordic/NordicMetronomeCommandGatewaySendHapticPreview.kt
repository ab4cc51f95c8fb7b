/*
 * Suspends while the device's metronome sends one haptic waveform preview, and returns that call's
 * BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.enums.SbHapticEffect

internal suspend fun WearableDevice.sendHapticPreview(waveform: SbHapticEffect): BleResult<Unit> =
    metronome.sendHapticPreview(waveform)
