/*
 * Forwards the haptic effect codes, selected accent index and preview flag to the device's
 * metronome, returning its BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun WearableDevice.sendHapticEffects(
    hapticEffects: IntArray,
    selectedAccentIndex: Int,
    preview: Boolean,
): BleResult<Unit> =
    metronome.sendHapticEffects(hapticEffects, selectedAccentIndex, preview)
