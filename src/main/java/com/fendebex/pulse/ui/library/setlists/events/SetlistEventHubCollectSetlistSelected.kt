/*
 * Passes each setlist-selection payload from SetlistEventHub to onSelect, keeping the calling
 * coroutine suspended while it collects.
 */
package com.fendebex.pulse.ui.library.setlists.events

suspend fun collectSetlistSelected(onSelect: (SetlistEventHub.SetlistSelectedPayload) -> Unit) {
    SetlistEventHub.setlistSelectedEvents.collect {
        onSelect(it)
    }
}
