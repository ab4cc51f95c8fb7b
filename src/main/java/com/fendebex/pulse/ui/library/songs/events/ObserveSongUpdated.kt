package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.songUpdatedEvents] and passes each payload to [onSongUpdated].
 * Never returns normally, because the shared flow does not complete.
 */
suspend fun observeSongUpdated(
    onSongUpdated: (SongEventHub.SongUpdatedEventPayload) -> Unit
) {
    // Stop by cancelling the calling coroutine; a throwing handler also ends collection.
    SongEventHub.songUpdatedEvents.collect {
        onSongUpdated(it)
    }
}
