package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.EditSongEventPayload] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeEditSongs(onEditSong: (SongEventHub.EditSongEventPayload) -> Unit): Nothing =
    SongEventHub.editSongEvents.collect(EditSongCollector(onEditSong))
