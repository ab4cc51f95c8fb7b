/*
 * Passes ready-handoff events, each pairing a device with its initial sync request, through a
 * buffered channel to collectors. publish never suspends; trySend's result is ignored, so an event
 * is dropped if the buffer is full.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest
import com.fendebex.devices.SbDevice
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object NordicReadyHandoffEvents {
    data class ReadyHandoff(
        val device: SbDevice,
        val request: WearableInitialSyncRequest
    )

    private val channel = Channel<ReadyHandoff>(Channel.BUFFERED)
    val events: Flow<ReadyHandoff> = channel.receiveAsFlow()

    fun publish(device: SbDevice, request: WearableInitialSyncRequest) {
        channel.trySend(ReadyHandoff(device, request))
    }
}
