package com.fendebex.pulse.ui.library.songs.events

import com.fendebex.pulse.data.model.parseobjects.Song

/**
 * Collects [Song] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeNewSongs(onNewSong: (Song) -> Unit): Nothing =
    SongEventHub.newSongEvents.collect(NewSongCollector(onNewSong))
