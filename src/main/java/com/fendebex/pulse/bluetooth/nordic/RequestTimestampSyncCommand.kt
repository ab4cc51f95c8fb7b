package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Requests a timestamp sync through the device's metronome.
 *
 * @param numberOfSyncs Number of timestamp syncs to request.
 */
suspend fun WearableDevice.requestTimestampSync(numberOfSyncs: Int): BleResult<Unit> =
    metronome.requestTimestampSync(numberOfSyncs)
