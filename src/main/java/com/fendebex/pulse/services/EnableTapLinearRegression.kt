package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

// Enables tap linear regression on the metronome.
suspend fun WearableDevice.enableTapLinearRegression(): BleResult<Unit> =
    metronome.enableTapLinearRegression()
