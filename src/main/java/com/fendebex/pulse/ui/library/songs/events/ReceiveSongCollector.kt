package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.ReceiveSongPayload] events.
 *
 * @param onReceive Callback invoked for each emitted payload.
 */
internal class ReceiveSongCollector(
    private val onReceive: (SongEventHub.ReceiveSongPayload) -> Unit
) : FlowCollector<SongEventHub.ReceiveSongPayload> {
    /**
     * onReceive is not suspending and runs inline for each payload, in the coroutine calling
     * collect.
     */
    override suspend fun emit(value: SongEventHub.ReceiveSongPayload) {
        onReceive(value)
    }
}
