package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Sends the release-interaction-lock command through the device's metronome.
 */
suspend fun WearableDevice.releaseInteractionLock(): BleResult<Unit> = metronome.releaseInteractionLock()
