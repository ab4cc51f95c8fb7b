/*
 * Wraps a load callback as a flow collector that forwards each payload as it arrives.
 */
package com.fendebex.pulse.ui.library.setlists.events

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub.LoadSetlistPayload
import kotlinx.coroutines.flow.FlowCollector

class LoadSetlistCollector(private val onLoad: (LoadSetlistPayload) -> Unit): FlowCollector<LoadSetlistPayload> {
    /**
     * A throwing callback ends the surrounding collect.
     */
    override suspend fun emit(value: LoadSetlistPayload) {
        onLoad(value)
    }
}
