package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.AddedSetlistsPayload] events.
 *
 * This class is instantiated by [observeAddedSetlists], not directly.
 *
 * @param onAdded Callback invoked for each emitted payload.
 */
internal class AddedSetlistsCollector(
    private val onAdded: (SongEventHub.AddedSetlistsPayload) -> Unit
) : FlowCollector<SongEventHub.AddedSetlistsPayload> {
    /**
     * Runs in the collecting coroutine; an exception from onAdded propagates out of collect and
     * ends observation.
     */
    override suspend fun emit(value: SongEventHub.AddedSetlistsPayload) {
        onAdded(value)
    }
}
