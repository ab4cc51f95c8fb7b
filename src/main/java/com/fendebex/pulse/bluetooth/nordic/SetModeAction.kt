/*
 * Stores an integer play mode and forwards it, as given, to a device's metronome on invocation.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Action to set the play mode.
 */
internal class SetModeAction(private val mode: Int) {

    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setMode(mode)

}
