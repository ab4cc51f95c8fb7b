/*
 * Adapts a new-setlist callback into a flow collector; each emitted payload is passed on
 * unchanged.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.NewSetlistPayload
import kotlinx.coroutines.flow.FlowCollector

class NewSetlistCollector(private val onNewSetlist: (NewSetlistPayload) -> Unit): FlowCollector<NewSetlistPayload> {
    /**
     * Calls the non-suspending callback directly, so emit adds no suspension of its own.
     */
    override suspend fun emit(value: NewSetlistPayload) {
        onNewSetlist(value)
    }
}
