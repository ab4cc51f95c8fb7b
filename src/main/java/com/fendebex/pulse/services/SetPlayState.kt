/*
 * Copies the main service's current isPlaying flag to the wearable metronome's play state.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

suspend fun setPlayState(device: WearableDevice, service: MainService): BleResult<Unit> =
    device.metronome.setPlayState(
        isPlaying = service.isPlaying,
    )
