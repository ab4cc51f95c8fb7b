package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Sends the power-off command through the device's metronome.
 */
suspend fun WearableDevice.powerOff(): BleResult<Unit> = metronome.powerOff()
