package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Asks the device's metronome to read the Pulse settings.
 */
suspend fun WearableDevice.readPulseSettings(): BleResult<Unit> = metronome.readPulseSettings()
