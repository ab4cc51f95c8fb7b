/*
 * Holds an LED-follow flag and, when invoked on a device, sends it through that device's
 * metronome.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal class SetLedFollowAction(private val enabled: Boolean) {

    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setLedFollow(enabled)
}
