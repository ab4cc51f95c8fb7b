package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Requests a classic sync through the device's metronome.
 */
suspend fun WearableDevice.requestClassicSync(): BleResult<Unit> = metronome.requestClassicSync()
