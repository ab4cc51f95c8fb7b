package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Sends the voluntary-disconnect command to the device's metronome. */
suspend fun WearableDevice.sendVoluntaryDisconnect(): BleResult<Unit> =
    metronome.sendVoluntaryDisconnect()
