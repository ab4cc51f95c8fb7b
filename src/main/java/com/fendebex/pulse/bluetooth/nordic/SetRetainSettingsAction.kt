/*
 * Keeps a retain-settings flag and applies it to a device's metronome each time it is invoked.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal class SetRetainSettingsAction(private val retain: Boolean) {
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setRetainSettings(retain)
}
