/*
 * Feeds every MetronomeEventHub.prerollState value to a PrerollStateCollector for this fragment.
 * observe suspends while the collection runs.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub

internal class PrerollStateObserver(private val fragment: MetronomeBaseFragment) {
    suspend fun observe() {
        MetronomeEventHub.prerollState.collect(PrerollStateCollector(fragment))
    }
}
