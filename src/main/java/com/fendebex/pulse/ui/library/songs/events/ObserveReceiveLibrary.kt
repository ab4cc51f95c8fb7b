package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.ReceiveLibraryPayload] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeReceiveLibrary(onReceive: (SongEventHub.ReceiveLibraryPayload) -> Unit): Nothing =
    SongEventHub.receiveLibraryEvents.collect(ReceiveLibraryCollector(onReceive))
