package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Enables or disables discreet mode on the device's metronome. */
suspend fun WearableDevice.setDiscreetMode(enabled: Boolean): BleResult<Unit> =
    metronome.setDiscreetMode(enabled)
