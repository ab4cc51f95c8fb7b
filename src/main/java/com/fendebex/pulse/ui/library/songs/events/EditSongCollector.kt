package com.fendebex.pulse.ui.library.songs.events

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [SongEventHub.EditSongEventPayload] events.
 *
 * This class is instantiated by [observeEditSongs], not directly.
 *
 * @param onEditSong Callback invoked for each emitted payload.
 */
internal class EditSongCollector(
    private val onEditSong: (SongEventHub.EditSongEventPayload) -> Unit
) : FlowCollector<SongEventHub.EditSongEventPayload> {
    /**
     * Any exception from onEditSong is rethrown by collect, so observeEditSongs stops receiving
     * later edit events.
     */
    override suspend fun emit(value: SongEventHub.EditSongEventPayload) {
        onEditSong(value)
    }
}
