/*
 * Hands an already encoded setlist byte array to the device's metronome, returning its BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun WearableDevice.sendSetlistData(encodedSetlist: ByteArray): BleResult<Unit> =
    metronome.sendSetlistData(encodedSetlist)
