package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Sends the phone's beat time together with the device timestamp to the metronome. */
suspend fun WearableDevice.sendSyncBeatTime(
    phoneBeatTime: Float,
    deviceTimestamp: Int,
): BleResult<Unit> = metronome.sendSyncBeatTime(phoneBeatTime, deviceTimestamp)
