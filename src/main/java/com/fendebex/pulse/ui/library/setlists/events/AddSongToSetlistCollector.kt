/*
 * Adapts a plain callback into a flow collector for add-song payloads coming from SetlistEventHub.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.AddSongToSetlistPayload
import kotlinx.coroutines.flow.FlowCollector

class AddSongToSetlistCollector(private val onAdd: (AddSongToSetlistPayload) -> Unit): FlowCollector<AddSongToSetlistPayload> {
    /**
     * Hands each value straight to the callback; anything it throws ends the collection.
     */
    override suspend fun emit(value: AddSongToSetlistPayload) {
        onAdd(value)
    }

}
