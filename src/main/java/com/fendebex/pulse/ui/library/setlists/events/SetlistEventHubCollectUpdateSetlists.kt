/*
 * Relays each payload from SetlistEventHub's update flow to onUpdate, suspending the caller for as
 * long as collection lasts.
 */
package com.fendebex.pulse.ui.library.setlists.events

suspend fun collectUpdateSetlists(onUpdate: (SetlistEventHub.UpdateSetlistPayload) -> Unit) {
    SetlistEventHub.updateSetlistEvents.collect {
        onUpdate(it)
    }
}
