package com.fendebex.pulse.services

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowApplication
import java.time.Duration

/**
 * MainService's background timer: the app goes to the background with nothing playing and nothing connected, App tells
 * MainService, and when the timer's first 20-minute round elapses (WorkManager, started by the manifest's provider as
 * on a device) the service powers itself off. Native graphics, as MainServiceEngineTest, for a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// WorkManager's clock (System.currentTimeMillis) follows the host's clock only where Robolectric instruments the calls
@Config(instrumentedPackages = ["androidx.work"])
class MainServiceBackgroundTimerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Lets [minutes] of the host's clock pass in one-minute steps, giving WorkManager's threads real time in between. */
    private fun pass(minutes: Int, until: () -> Boolean = { false }) {
        var left = minutes
        while (left-- > 0 && !until()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) }
    }

    @Test
    fun theAppInTheBackgroundWithNothingActivePowersTheServiceOffAfterTheTimersRound() {
        // the host's part: the app's process is named after its package, as on a device (WorkManager runs its timers
        // only in that process), and its manifest's providers run as it starts
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fendebex.pulse.androidx-startup")
        val controller = Robolectric.buildService(MainService::class.java).create()
        try {
            // an activity shows and goes away: what App sends MainService reaches it
            Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
            val sent = generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == MainService::class.java.name }.toList()
            assertEquals(listOf("com.fendebex.pulse.APP_VISIBLE", "com.fendebex.pulse.ACTION_TRACK_SESSIONS"), sent.map { it.action })
            sent.forEachIndexed { i, intent -> controller.withIntent(intent).startCommand(0, i + 1) }
            assertFalse(controller.get().isAppVisible)

            pass(19)
            assertFalse(shadowOf(controller.get()).isStoppedBySelf)
            // the round elapses with nothing active: the Pulses, then (2 s later) the service are powered off
            pass(600) { shadowOf(controller.get()).isStoppedBySelf }
            assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        } finally {
            controller.destroy()
        }
    }
}
