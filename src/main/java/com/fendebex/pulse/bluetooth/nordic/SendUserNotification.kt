package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Sends a user-notification value to the device's metronome. */
suspend fun WearableDevice.sendUserNotification(value: Byte): BleResult<Unit> =
    metronome.sendUserNotification(value)
