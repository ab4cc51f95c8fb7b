package com.fendebex.pulse.ui.metronome

import com.fendebex.home.events.DiscoverStreakEventHub
import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the replayed streak request before handling it in [MainActivity].
 */
internal class StreakRequestCollector(
    private val activity: MainActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Cleared first so a later subscriber does not get this request replayed again.
        DiscoverStreakEventHub.clearGetStreakObjectReplayCache()
        activity.handleGetStreakObjectRequested()
    }
}
