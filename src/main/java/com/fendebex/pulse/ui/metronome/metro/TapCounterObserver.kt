/*
 * Feeds every MetronomeEventHub.startTapTimers value to a TapCounterCollector for this fragment.
 * observe suspends while the collection runs.
 */
package com.fendebex.pulse.ui.metronome.metro

import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub

internal class TapCounterObserver(private val fragment: MetronomeBaseFragment) {
    suspend fun observe() {
        MetronomeEventHub.startTapTimers.collect(TapCounterCollector(fragment))
    }
}
