package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

// Turns tap feedback on.
suspend fun WearableDevice.enableTapFeedback(): BleResult<Unit> =
    metronome.setTapFeedback(true)
