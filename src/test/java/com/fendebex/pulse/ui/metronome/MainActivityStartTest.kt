/*
 * Robolectric tests drive MainActivity together with MainService: the launcher path through the
 * splash, stopping playback from the notification's Exit action, pressing back with and without
 * playback, and the launch screen a Plus user chose. Playback is checked through
 * MainServiceJniBridge.nativeGetMetronomeState, the notification with id 101 and the service's
 * lifecycle state. holdAsStarted binds the service before the activity stops, so Robolectric keeps
 * it alive. The test releases that binding only once the service has stopped itself, which lets it
 * be destroyed. The main looper is idled after each step so that posted work runs before any
 * assertion.
 */
package com.fendebex.pulse.ui.metronome

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.MainServiceJniBridge
import com.fendebex.pulse.ui.metronome.metro.MetronomeBaseFragment
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.settings.app.launch.LaunchScreenPreference
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.identifyUser
import com.parse.ParseUser
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.grantEntitlementForTests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start: the launcher intent (an activity-alias of the splash) leads to MainActivity with its bottom navigation
 *  (the default tabs: home, library, settings, more; the metronome is the accessory pill); MainActivity binds MainService
 *  while it is started. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun launcherReachesMainActivityWithBottomNavigationTabs() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The !! fails the test when the manifest declares no launcher entry.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher component is an activity-alias; its ActivityInfo names the real activity in
        // targetActivity, which Class.forName loads.
        val splashClass = Class.forName(context.packageManager.getActivityInfo(launcher.component!!, 0).targetActivity)
        // as on Android, a splash that finishes in onCreate is not started; one that waits for its loader is
        val controller = Robolectric.buildActivity(splashClass.asSubclass(Activity::class.java), launcher).create()
        val splash = controller.get()
        if (!splash.isFinishing) controller.start().resume()
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in next
        // the moment it shows up.
        ParseStandIn.until("the splash's next activity") { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        // The splash's own intent is reused, so MainActivity gets whatever extras the splash put
        // on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = main.findViewById<ComposeView>(R.id.bottom_navigation_compose)
        val texts = mutableListOf<String>()
        // The ComposeView's first child is the Compose root, which exposes the semantics tree. The
        // unmerged tree keeps each tab's label as a separate node.
        collect((nav.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode, texts)
        for (tab in listOf(MainNavigationDestination.HOME, MainNavigationDestination.LIBRARY, MainNavigationDestination.SETTINGS)) {
            assertTrue("$tab in $texts", context.getString(tab.labelResId) in texts)
        }
    }

    @Test
    fun notificationsExitStopsTheMetronomePlayingInTheBackgroundAndItPlaysAgainBackInTheApp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The service is bound by setup and the idle above; the !! fails the test if binding did
        // not complete.
        val service = main.get().mainService!!
        // Held before playback starts, so stopping the activity does not tear the service down.
        val started = holdAsStarted(app)
        main.get().toggleMetronomePlaybackFromAccessoryBar()
        assertTrue(MainServiceJniBridge.nativeGetMetronomeState())

        // in the background, the notification's Exit (its first action) reaches the service
        main.pause().stop()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The action's PendingIntent is unwrapped to its Intent and delivered straight to
        // onStartCommand, since nothing else sends it here.
        service.onStartCommand(shadowOf(notifications.getNotification(101).actions[0].actionIntent).savedIntent, 0, 2)
        // The test's binding is released only when the service asked to stop, so the idle below
        // can destroy it.
        if (shadowOf(service).isStoppedBySelf) app.unbindService(started)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MainServiceJniBridge.nativeGetMetronomeState())
        assertNull(notifications.getNotification(101))
        assertEquals(Lifecycle.State.DESTROYED, service.lifecycle.currentState)

        // back in the app, the pill's play button plays again
        main.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        main.get().toggleMetronomePlaybackFromAccessoryBar()
        assertTrue(MainServiceJniBridge.nativeGetMetronomeState())
        // Destroyed and idled so that no binding from this activity outlives the test.
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backFromTheMainScreenStopsTheServiceUnlessTheMetronomePlays() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Each pass builds a new activity and a new binding, first without playback and then with
        // it.
        for (playing in listOf(false, true)) {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val service = main.get().mainService!!
            val started = holdAsStarted(app)
            if (playing) main.get().toggleMetronomePlaybackFromAccessoryBar()

            // back from the main screen: what MainActivity sends MainService as it goes reaches it
            main.get().onBackPressedDispatcher.onBackPressed()
            main.pause().stop().destroy()
            // generateSequence drains the queue of started services until it returns null. single
            // requires exactly one ACTION_ACTIVITY_EXITED among them.
            service.onStartCommand(generateSequence { shadowOf(app).nextStartedService }
                .single { it.action == "com.fendebex.pulse.ACTION_ACTIVITY_EXITED" }, 0, 2)
            if (shadowOf(service).isStoppedBySelf) app.unbindService(started)
            shadowOf(Looper.getMainLooper()).idle()
            // All three checks follow playing: when stopped, the engine is off, the notification
            // is gone and the service is destroyed; when playing, all three remain.
            assertEquals(playing, MainServiceJniBridge.nativeGetMetronomeState())
            assertEquals(playing, notifications.getNotification(101) != null)
            assertEquals(playing, service.lifecycle.currentState != Lifecycle.State.DESTROYED)
            // A playing service did not stop itself, so the binding from holdAsStarted is still
            // held and is released here.
            if (playing) app.unbindService(started)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(instrumentedPackages = ["com.fendebex.pulse.plus"]) // names no class: a sandbox of its own, where the Plus user stays
    fun aPlusUserWhoChoseTheMetronomeAsLaunchScreenStartsOnTheMetronomeTab() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE) // granted at install
        ParseStandIn.signUp()
        var identified = false // as the sign-up screen does next
        // The callback only sets the flag that the until below waits on.
        PaywallSubscriptionManager.identifyUser(ParseUser.getCurrentUser().objectId) { _, _ -> identified = true }
        ParseStandIn.until("RevenueCat's user") { identified }
        Purchases.sharedInstance.grantEntitlementForTests("cloud-library-basic", "fendebex_plus:annual-100p-regular")
        // The granted entitlement is applied asynchronously; hasPlusEntitlement turns true once it
        // has reached PaywallSubscriptionManager.
        ParseStandIn.until("the entitlement") { PaywallSubscriptionManager.hasPlusEntitlement }
        LaunchScreenPreference.set(context, LaunchScreenPreference.MetronomeSounds) // the launch screen page's choice
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The child manager of nav_host_fragment holds the current destination as its primary
            // navigation fragment.
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            assertTrue(host.primaryNavigationFragment is MetronomeBaseFragment)
        } finally {
            // The logout runs even when the assertion fails.
            ParseUser.logOut()
        }
    }

    /** The host's part: Robolectric keeps a service only while something binds it; the test holds MainService as Android
     *  holds a started service, until it stops itself. */
    private fun holdAsStarted(app: Application) = object : ServiceConnection {
        // Both callbacks are empty; only the binding itself matters.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }.also { app.bindService(Intent(app, MainService::class.java), it, Context.BIND_AUTO_CREATE) }

    /**
     * Walks the tree depth first and appends every string the Text property of each node holds, in
     * order.
     */
    private fun collect(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach { collect(it, texts) }
    }
}
