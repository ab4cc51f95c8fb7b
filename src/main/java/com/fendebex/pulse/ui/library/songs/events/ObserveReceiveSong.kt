package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.receiveSongEvents] and passes each payload to [onReceive].
 * Never returns normally, because the shared flow does not complete.
 */
suspend fun observeReceiveSong(
    onReceive: (SongEventHub.ReceiveSongPayload) -> Unit
) {
    // Stop by cancelling the calling coroutine; payloads arrive one at a time.
    SongEventHub.receiveSongEvents.collect {
        onReceive(it)
    }
}
