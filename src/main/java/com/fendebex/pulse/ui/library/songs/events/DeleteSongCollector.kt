package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.DeleteSongEventPayload] events.
 *
 * This class is instantiated by [observeDeleteSongs], not directly.
 *
 * @param onDeleteSong Callback invoked for each emitted payload.
 */
internal class DeleteSongCollector(
    private val onDeleteSong: (SongEventHub.DeleteSongEventPayload) -> Unit
) : FlowCollector<SongEventHub.DeleteSongEventPayload> {
    /**
     * onDeleteSong is not suspending, so this coroutine handles the next payload only after it
     * returns.
     */
    override suspend fun emit(value: SongEventHub.DeleteSongEventPayload) {
        onDeleteSong(value)
    }
}
