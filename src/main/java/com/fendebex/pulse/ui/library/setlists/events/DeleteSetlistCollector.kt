/*
 * Wraps a delete callback as a flow collector; each emitted payload is passed on unchanged.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.DeleteSetlistPayload
import kotlinx.coroutines.flow.FlowCollector

class DeleteSetlistCollector(private val onDelete: (DeleteSetlistPayload) -> Unit): FlowCollector<DeleteSetlistPayload> {
    /**
     * The callback runs inside the collecting coroutine.
     */
    override suspend fun emit(value: DeleteSetlistPayload) {
        onDelete(value)
    }
}
