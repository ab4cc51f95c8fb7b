/*
 * Sends an SbMetronomeSettings object through the device's metronome member and returns that
 * suspending call's BleResult unchanged.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbMetronomeSettings

internal suspend fun WearableDevice.sendSettings(settings: SbMetronomeSettings): BleResult<Unit> =
    metronome.sendSettings(settings)
