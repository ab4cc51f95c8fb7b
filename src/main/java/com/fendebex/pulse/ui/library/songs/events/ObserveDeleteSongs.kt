package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.DeleteSongEventPayload] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeDeleteSongs(onDeleteSong: (SongEventHub.DeleteSongEventPayload) -> Unit): Nothing =
    SongEventHub.deleteSongEvents.collect(DeleteSongCollector(onDeleteSong))
