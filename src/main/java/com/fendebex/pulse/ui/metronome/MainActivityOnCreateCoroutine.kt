/*
 * Starts MainActivity's long-running event subscriptions in the caller's scope, one child
 * coroutine per source, so each collector suspends without holding up the others. Some collectors
 * are activity methods; the rest collect hub flows and forward to activity handlers. Cancelling
 * the scope cancels them all.
 */
package com.fendebex.pulse.ui.metronome

import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.home.events.DiscoverStreakEventHub
import com.fendebex.pulse.ui.settings.app.midi.MidiExternalSyncUiEventHub
import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.user.events.ParseAuthEventHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the event collectors that MainActivity runs from onCreate, each in its own coroutine. */
internal fun CoroutineScope.observeMainActivityEvents(activity: MainActivity) {
    launch { activity.onCreateCountInCollector() }

    launch { activity.onCreateDeleteSetlistCollector() }

    launch { activity.onCreateDeleteSongCollector() }

    launch {
        DiscoverStreakEventHub.getStreakObjectRequested.collect { activity.onCreateStreakCollector() }
    }

    launch {
        ParseAuthEventHub.anonymousLoginSaved.collect {
            // The replay cache is cleared before handling, so a new subscriber does not get the
            // same saved login again.
            ParseAuthEventHub.clearAnonymousLoginSavedReplayCache()
            activity.handleParseAnonymousLoginSaved()
        }
    }

    launch {
        UserEventHub.userAuthEvents.collect { payload: UserEventHub.UserAuthPayload ->
            activity.handleUserEventHubPayload(payload)
        }
    }

    launch {
        UserEventHub.userDetailsChangedEvents.collect {
            // Details changes bring no data, so they reuse the auth handler with a fixed
            // "details_changed" payload and false.
            activity.handleUserEventHubPayload(
                UserEventHub.UserAuthPayload("details_changed", false),
            )
        }
    }

    launch {
        // The command value is ignored; every command runs the same handler.
        PracticeTrackingEventHub.commandEvents.collect { _: PracticeTrackingCommand ->
            activity.handlePracticeTrackingCommand()
        }
    }

    launch {
        MidiExternalSyncUiEventHub.showExtSyncUiLocker.collect { state ->
            activity.metronomeViewModel?.midiExternalSyncEnabled?.postValue(state)
        }
    }

    launch { activity.onCreatePrerollCollector() }

    launch { activity.onCreateSetlistControllerCollector() }
}
