/*
 * Refreshes MainActivity's loaded setlist whenever the setlist hub reports a deletion, using
 * DeleteSetlistCollector.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub

internal suspend fun MainActivity.collectDeleteSetlistEvents() {
    SetlistEventHub.deleteSetlistEvents.collect(DeleteSetlistCollector(this))
}
