/*
 * Forwards every payload from SetlistEventHub's new-setlist flow to onNewSetlist, suspending the
 * caller while collection runs.
 */
package com.fendebex.pulse.ui.library.setlists.events

suspend fun collectNewSetlists(onNewSetlist: (SetlistEventHub.NewSetlistPayload) -> Unit) {
    SetlistEventHub.newSetlistEvents.collect {
        onNewSetlist(it)
    }
}
