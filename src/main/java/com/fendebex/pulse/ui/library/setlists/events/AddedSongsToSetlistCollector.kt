/*
 * Turns a plain callback into a flow collector for added-songs payloads, with no buffering or
 * filtering.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.AddedSongsToSetlistPayload
import kotlinx.coroutines.flow.FlowCollector

class AddedSongsToSetlistCollector(private val onAdded: (AddedSongsToSetlistPayload) -> Unit): FlowCollector<AddedSongsToSetlistPayload> {
    /**
     * Exceptions from the callback propagate out of emit and stop collection.
     */
    override suspend fun emit(value: AddedSongsToSetlistPayload) {
        onAdded(value)
    }
}
