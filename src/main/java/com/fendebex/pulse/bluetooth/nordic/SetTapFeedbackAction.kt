/*
 * Holds a tap-feedback flag, and invoking it forwards the flag to the device's metronome and
 * returns that call's result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal class SetTapFeedbackAction(private val enabled: Boolean) {
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setTapFeedback(enabled)
}
