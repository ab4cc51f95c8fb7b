package com.fendebex.pulse.ui.library.songs.events

/**
 * Collects [SongEventHub.AddedSetlistsPayload] events for the lifetime of the calling coroutine.
 */
internal suspend fun observeAddedSetlists(onAdded: (SongEventHub.AddedSetlistsPayload) -> Unit): Nothing =
    SongEventHub.addedSetlistsEvents.collect(AddedSetlistsCollector(onAdded))
