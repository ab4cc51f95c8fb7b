/*
 * Refreshes MainActivity's loaded setlist whenever the song hub reports a deletion, using
 * DeleteSongCollector.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.library.songs.events.SongEventHub

internal suspend fun MainActivity.collectDeleteSongEvents() {
    SongEventHub.deleteSongEvents.collect(DeleteSongCollector(this))
}
