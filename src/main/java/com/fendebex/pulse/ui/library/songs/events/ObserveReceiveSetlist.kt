package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.ReceiveSetlistPayload] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeReceiveSetlist(onReceive: (SongEventHub.ReceiveSetlistPayload) -> Unit): Nothing =
    SongEventHub.receiveSetlistEvents.collect(ReceiveSetlistCollector(onReceive))
