/*
 * Bridges a non-suspending edit callback to the flow collector interface so payloads for editing a
 * setlist from the player can be collected.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.EditSetlistFromPlayerPayload
import kotlinx.coroutines.flow.FlowCollector

class EditSetlistFromPlayerCollector(private val onEdit: (EditSetlistFromPlayerPayload) -> Unit): FlowCollector<EditSetlistFromPlayerPayload> {
    /**
     * Runs the callback synchronously; it cannot suspend.
     */
    override suspend fun emit(value: EditSetlistFromPlayerPayload) {
        onEdit(value)
    }
}
