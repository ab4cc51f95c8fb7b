package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.ReceiveLibraryPayload] events.
 *
 * This class is instantiated by [observeReceiveLibrary], not directly.
 *
 * @param onReceive Callback invoked for each emitted payload.
 */
internal class ReceiveLibraryCollector(
    private val onReceive: (SongEventHub.ReceiveLibraryPayload) -> Unit
) : FlowCollector<SongEventHub.ReceiveLibraryPayload> {
    /**
     * Payloads are delivered one after another; a blocking onReceive stalls this collector until
     * it returns.
     */
    override suspend fun emit(value: SongEventHub.ReceiveLibraryPayload) {
        onReceive(value)
    }
}
