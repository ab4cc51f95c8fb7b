package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/**
 * Action to set the device interaction lights status.
 */
internal class SetInteractionLightsAction(private val status: Int) {

    /**
     * status is sent as a raw Int with no range check here; any validation happens beyond this
     * action.
     */
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setInteractionLights(status)

}
