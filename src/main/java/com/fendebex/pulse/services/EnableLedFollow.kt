package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

// Enables LED follow on the metronome.
suspend fun WearableDevice.enableLedFollow(): BleResult<Unit> =
    metronome.setLedFollow(true)
