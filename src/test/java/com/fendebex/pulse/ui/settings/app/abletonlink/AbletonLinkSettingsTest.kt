/*
 * Turns Link on from its settings page with a real MainService bound to MainActivity, then checks
 * the settings tab and the metronome tab. The service is created, started and its binder
 * registered for the intent before the activity is built, so the activity's bind reaches this
 * service. The test moves between destinations by calling the activity's own methods rather than
 * tapping, and idles the main looper after each step so fragments and Compose can settle.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.getCurrentRhythm
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.metro.MetronomeBaseFragment
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Link turned on in its settings page, with MainService (and its engine) bound to MainActivity: the settings tab shows
 * Link on with no peers (the engine's Link session holds none here), and a tempo typed while Link is on with no peer
 * keeps a lone metronome's range.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2500dp") // the tab lays out its rows down to Link's
class AbletonLinkSettingsTest {
    /**
     * The Robolectric application, shared by the service intent, the shadow binding and the
     * preference reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper's work due within the next 500 ms, including delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun linkTurnedOnInItsPageShowsOnTheTabAndATypedTempoKeepsTheRangeWithoutPeers() {
        val intent = Intent(app, MainService::class.java)
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, so the service is running before anything binds to it.
        val service = Robolectric.buildService(MainService::class.java, intent).create().startCommand(0, 1)
        // Registers this service's own binder for the intent, so a bindService call for it
        // connects to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, MainService::class.java),
            service.get().onBind(intent))
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        try {
            val main = activity.get()
            idle()
            main.onMainNavigationDestinationSelected(MainNavigationDestination.SETTINGS)
            idle()
            // The nav host's child manager is read once and reused; primaryNavigationFragment is
            // read from it again after each step.
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            main.openSettings(SettingsNavigationRequest(3, R.id.fragmentAbletonSettings)) // the tab's Link row
            idle()
            val page = host.primaryNavigationFragment as AbletonLinkSettingsFragment
            // The switch's click stores ableton_link_enabled synchronously, because the assertion
            // follows with no idle.
            page.binding.sbSettingsTopView.performClick()
            assertTrue(SharedPreferencesUtils.getBoolean(app, "ableton_link_enabled", false))
            page.binding.headerView.findViewById<View>(R.id.backButton).performClick()
            idle()
            // The failure message lists every text on the screen.
            assertTrue(ComposeScreen.texts(main).toString(), app.getString(CommonsR.string.APP_SETTINGS_ABLETON_LINK_NO_PEERS) in ComposeScreen.texts(main))

            main.onMainNavigationDestinationSelected(MainNavigationDestination.METRONOME)
            idle()
            val tab = host.primaryNavigationFragment as MetronomeBaseFragment
            tab.binding.etBpm.setText("500")
            // Enter submits the typed 500; the test expects the stored tempo to come out as 400.
            tab.binding.etBpm.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            idle()
            assertEquals(400f, main.mainService!!.getCurrentRhythm().bpm)
        } finally {
            // The activity is taken down first and the service last, in the reverse order of their
            // setup.
            activity.pause().stop().destroy()
            service.destroy()
        }
    }
}
