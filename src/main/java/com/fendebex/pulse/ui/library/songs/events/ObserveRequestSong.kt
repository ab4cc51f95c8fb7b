package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.requestSongEvents] and passes each payload to [onRequest].
 * Never returns normally, because the shared flow does not complete.
 */
suspend fun observeRequestSong(
    onRequest: (SongEventHub.RequestSongPayload) -> Unit
) {
    SongEventHub.requestSongEvents.collect {
        // Runs on the collecting coroutine, so a slow handler delays later payloads.
        onRequest(it)
    }
}
