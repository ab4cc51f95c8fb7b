/*
 * Subscribes a callback to the hub's add-song stream; the caller stays suspended for as long as
 * collection lasts.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.AddSongToSetlistPayload

suspend fun observeAddSongToSetlist(
    onAdd: (AddSongToSetlistPayload) -> Unit,
) {
    SetlistEventHub.addSongToSetlistEvents.collect(AddSongToSetlistCollector(onAdd))
}
