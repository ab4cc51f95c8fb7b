/*
 * Asks the device's metronome for its pulse settings and returns that call's BleResult unchanged.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

suspend fun readPulseSettings(device: WearableDevice): BleResult<Unit> =
    device.metronome.readPulseSettings()
