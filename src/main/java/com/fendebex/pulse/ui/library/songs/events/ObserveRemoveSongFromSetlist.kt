package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.removeSongFromSetlistEvents] and passes each payload to [onRemove].
 * Never returns normally, because the shared flow does not complete.
 */
suspend fun observeRemoveSongFromSetlist(
    onRemove: (SongEventHub.RemoveSongFromSetlistPayload) -> Unit
) {
    SongEventHub.removeSongFromSetlistEvents.collect {
        // An exception thrown by onRemove ends collection and propagates to the caller.
        onRemove(it)
    }
}
