/*
 * Sets the wearable metronome's mode to the fixed value 1.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

suspend fun setMode(device: WearableDevice): BleResult<Unit> =
    device.metronome.setMode(mode = 1)
