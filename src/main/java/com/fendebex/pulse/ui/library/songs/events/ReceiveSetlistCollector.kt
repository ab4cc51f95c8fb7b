package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.ReceiveSetlistPayload] events.
 *
 * This class is instantiated by [observeReceiveSetlist], not directly.
 *
 * @param onReceive Callback invoked for each emitted payload.
 */
internal class ReceiveSetlistCollector(
    private val onReceive: (SongEventHub.ReceiveSetlistPayload) -> Unit
) : FlowCollector<SongEventHub.ReceiveSetlistPayload> {
    /**
     * An exception thrown by onReceive escapes collect, so observeReceiveSetlist ends and later
     * payloads go unobserved.
     */
    override suspend fun emit(value: SongEventHub.ReceiveSetlistPayload) {
        onReceive(value)
    }
}
