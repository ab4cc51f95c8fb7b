/*
 * Wraps one multilink-awareness flag, and each invocation sends that same flag to the given
 * device's metronome.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal class SetMultilinkAwarenessAction(private val enabled: Boolean) {
    suspend operator fun invoke(device: WearableDevice): BleResult<Unit> =
        device.metronome.setMultilinkAwareness(enabled)
}
