/*
 * Resets per-user event state when the user session changes. Logout and new registration both
 * clear the same thirteen hub replay caches synchronously on the caller's thread. Logout also
 * queues two steps onto a private single daemon thread: clearing the metronome's pinned preset,
 * then a UI notification. Logout therefore returns before that work finishes.
 */
package com.fendebex.pulse.events

import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.home.events.DiscoverStreakEventHub
import com.fendebex.pulse.ui.learn.events.LearnEventHub
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.library.songs.events.SongEventHub
import com.fendebex.pulse.ui.metronome.MetronomeLoadedPresetLocalStore
import com.fendebex.pulse.ui.metronome.MetronomeLogoutUiSync
import com.fendebex.pulse.ui.metronome.events.MetronomeEventHub
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkEventHub
import com.fendebex.pulse.ui.settings.app.midi.MidiExternalSyncUiEventHub
import com.fendebex.pulse.ui.tracking.events.PracticeTrackingEventHub
import com.fendebex.pulse.ui.user.UserEventHub
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub
import com.fendebex.user.events.ParseAuthEventHub

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

/**
 * Clears the replay caches of the app's event hubs that are scoped to the previous user session.
 */
object AppFlowHubs {
    @JvmStatic
    fun clearReplayCachesOnLogout() {
        // Hub caches are empty by the time this method returns, but the pinned preset may still be
        // cleared afterwards on the background thread.
        clearAllReplayCachesForUserSessionChange()
        clearMetronomeLoadStateForLogout()
    }

    @JvmStatic
    fun clearReplayCachesOnNewRegistration() {
        // Unlike logout, this leaves the metronome's pinned preset and load state untouched.
        clearAllReplayCachesForUserSessionChange()
    }

    private fun clearAllReplayCachesForUserSessionChange() {
        UserEventHub.clearUserAuthReplayCache()
        ParseAuthEventHub.clearAnonymousLoginSavedReplayCache()
        PracticeTrackingEventHub.clearCommandReplayCache()
        MidiExternalSyncUiEventHub.clearShowExtSyncUiLockerReplayCache()
        PermissionEventHub.clearRequestBackgroundLocationPermissionReplayCache()
        SongEventHub.clearAllReplayCachesOnLogout()
        SetlistEventHub.clearAllReplayCachesOnLogout()
        LearnEventHub.clearLearnVideoProgressReplayCache()
        MetronomeEventHub.clearReplayCachesAndStateOnLogout()
        AbletonLinkEventHub.clearConnectedReplayCacheOnLogout()
        DeviceEventHub.clearReplayCachesOnLogout()
        DiscoverStreakEventHub.clearGetStreakObjectReplayCache()
        DfuEventsHub.clearAllReplayCachesOnLogout()
    }

    private fun clearMetronomeLoadStateForLogout() {
        metronomeLogoutIoExecutor.execute {
            // Blocks only the executor thread, and the UI notification is sent only after the
            // pinned preset is cleared.
            MetronomeLoadedPresetLocalStore.clearPinnedBlocking()
            MetronomeLogoutUiSync.notifyLogoutClearMetronomeLoad()
        }
    }

    /**
     * Single daemon background thread that runs the metronome logout work off the calling thread.
     */
    private val metronomeLogoutIoExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "app-flow-hubs-logout-io").apply {
                // A daemon thread does not keep the JVM from exiting. With one thread, tasks from
                // repeated logouts run one at a time in submission order.
                isDaemon = true
            }
        }
}
