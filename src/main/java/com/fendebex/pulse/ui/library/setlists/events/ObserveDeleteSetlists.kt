/*
 * Routes the hub's delete events to a callback; the caller stays suspended while the stream is
 * collected.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.DeleteSetlistPayload

suspend fun observeDeleteSetlists(
    onDelete: (DeleteSetlistPayload) -> Unit,
) {
    SetlistEventHub.deleteSetlistEvents.collect(DeleteSetlistCollector(onDelete))
}
