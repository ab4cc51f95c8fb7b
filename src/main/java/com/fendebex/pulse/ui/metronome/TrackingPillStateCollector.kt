/*
 * Suspends and hands each tracking-pill state emitted for the application context to the activity,
 * until the flow ends or the coroutine is cancelled.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.pulse.ui.navigation.TrackingPillStateSource

internal class TrackingPillStateCollector(private val activity: MainActivity) {
    suspend fun collectStates() {
        TrackingPillStateSource.states(activity.applicationContext).collect { state -> activity.handleTrackingPillState(state) }
    }
}
