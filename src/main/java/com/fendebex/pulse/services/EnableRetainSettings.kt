package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

// Enables retaining settings on the device.
suspend fun WearableDevice.enableRetainSettings(): BleResult<Unit> =
    metronome.setRetainSettings(true)
