package com.fendebex.pulse.ui.library.songs.events

import com.fendebex.pulse.data.model.parseobjects.Song
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for [Song] events.
 *
 * This class is instantiated by [observeNewSongs], not directly.
 *
 * @param onNewSong Callback invoked for each emitted song.
 */
internal class NewSongCollector(
    private val onNewSong: (Song) -> Unit
) : FlowCollector<Song> {
    /**
     * onNewSong runs synchronously in the collecting coroutine, handling one song at a time, in
     * order.
     */
    override suspend fun emit(value: Song) {
        onNewSong(value)
    }
}
