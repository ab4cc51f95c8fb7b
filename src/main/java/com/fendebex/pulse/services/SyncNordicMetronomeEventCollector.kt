/*
 * Passes one wearable metronome event for a device address to the main service, logging and
 * discarding any runtime exception instead of propagating it.
 */
package com.fendebex.pulse.services

import android.util.Log

import com.fendebex.bluetooth.wearable.metronome.WearableMetronomeEvent

internal suspend fun syncNordicMetronomeEventCollector(
    service: MainService,
    address: String,
    event: WearableMetronomeEvent
) {
    try {
        service.handleNordicMetronomeEvent(address, event)
    } catch (e: RuntimeException) {
        Log.w("NordicMetronome", "Ignoring device metronome event: ${e.message}")
    }
}
