package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Sends the classic sync skew through the device's metronome.
 *
 * @param skew Clock skew, as computed by the caller.
 */
suspend fun WearableDevice.sendClassicSyncSkew(skew: Float): BleResult<Unit> =
    metronome.sendClassicSyncSkew(skew)
