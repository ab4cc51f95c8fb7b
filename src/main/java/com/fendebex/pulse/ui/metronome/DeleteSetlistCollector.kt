/*
 * Treats any setlist deletion as a cue to refresh MainActivity's loaded setlist; the payload is
 * never read, so every emission triggers a refresh.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteSetlistCollector(private val activity: MainActivity) :
    FlowCollector<SetlistEventHub.DeleteSetlistPayload> {
    override suspend fun emit(value: SetlistEventHub.DeleteSetlistPayload) {
        activity.refreshLoadedSetlistAfterLibraryReturn()
    }
}
