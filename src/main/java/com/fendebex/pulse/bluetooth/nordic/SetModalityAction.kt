/*
 * Captures a modality at construction and applies it to whichever device the action is invoked on.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.constants.SbDeviceModality

/**
 * Action to set the device modality.
 */
internal class SetModalityAction(private val modality: SbDeviceModality) {

    /**
     * The metronome call's result is returned unchanged.
     */
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setModality(modality)

}
