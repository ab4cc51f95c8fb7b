/*
 * Sends a pulse device's three accent haptic effects to the wearable's metronome, with gain boost
 * 0 and factory reset off.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.PulseDevice

/**
 * The array follows accent order 1, 2, 3, so reordering it changes which slot gets each effect.
 */
suspend fun sendHapticEffects(device: WearableDevice, pulse: PulseDevice): BleResult<Unit> =
    device.metronome.sendHapticEffects(
        hapticEffects = intArrayOf(
            pulse.hapticEffectAccent1,
            pulse.hapticEffectAccent2,
            pulse.hapticEffectAccent3
        ),
        gainBoost = 0,
        isFactoryReset = false,
    )
