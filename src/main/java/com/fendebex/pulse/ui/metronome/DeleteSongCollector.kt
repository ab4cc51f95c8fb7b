/*
 * Refreshes MainActivity's loaded setlist on each song-deletion emission; the payload is never
 * read, so a duplicate emission refreshes again.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.library.songs.events.SongEventHub
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteSongCollector(private val activity: MainActivity) :
    FlowCollector<SongEventHub.DeleteSongEventPayload> {
    override suspend fun emit(value: SongEventHub.DeleteSongEventPayload) {
        activity.refreshLoadedSetlistAfterLibraryReturn()
    }
}
