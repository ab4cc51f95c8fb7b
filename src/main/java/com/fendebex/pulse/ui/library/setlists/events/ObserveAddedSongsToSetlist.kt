/*
 * Feeds the hub's added-songs stream to a callback, suspending the caller for as long as
 * collection lasts.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.AddedSongsToSetlistPayload

suspend fun observeAddedSongsToSetlist(
    onAdded: (AddedSongsToSetlistPayload) -> Unit,
) {
    SetlistEventHub.addedSongsToSetlistEvents.collect(AddedSongsToSetlistCollector(onAdded))
}
