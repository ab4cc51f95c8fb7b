/*
 * Relays a ringtone-started notice, which takes no arguments, to the device's metronome and
 * returns its BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun WearableDevice.sendRingtoneStarted(): BleResult<Unit> =
    metronome.sendRingtoneStarted()
