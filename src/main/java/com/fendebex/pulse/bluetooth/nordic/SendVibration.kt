package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Sends a vibration waveform, LED duration and accent to the device's metronome. */
suspend fun WearableDevice.sendVibration(
    waveformId: Int,
    ledDuration: Int,
    accent: Int,
): BleResult<Unit> = metronome.sendVibration(waveformId, ledDuration, accent)
