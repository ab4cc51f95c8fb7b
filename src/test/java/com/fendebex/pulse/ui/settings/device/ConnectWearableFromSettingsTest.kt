package com.fendebex.pulse.ui.settings.device

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.scanSbDevices
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.common_fragments.OnBoardingDeviceConnectionFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingPermissionCheckerFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithAlertDialogsFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithCardsFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithCheckmarkFragment
import com.fendebex.pulse.ui.onboarding.common_fragments.OnboardingWithVideoFragment
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.onboarding.core2.fragment.OnboardingStepCounterFragment
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingBpmTapFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingPlayPauseFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingPulsePowerOnFragment
import com.fendebex.pulse.ui.onboarding.pulse.fragment.OnboardingWheelFragment
import com.fendebex.pulse.ui.settings.device.fragments.DeviceSettingsFragment
import com.fendebex.pulse.ui.settings.main.SettingsFragment
import com.fendebex.standins.HealthConnectStandIn
import com.fendebex.standins.WearableStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Main screen -> settings tab -> Add wearable -> the set-up screen's scan lists the stand-in -> connected and first-use
 * unlocked -> the set-up tour -> the tab's row of the wearable opens its settings page (WearableSetupRoute); and screens
 * of the set-up tours (Core 2, Pulse) on their own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [HealthConnectStandIn.Join::class], instrumentedPackages = [HealthConnectStandIn.PACKAGE]) // the tour's step-counter screen
class ConnectWearableFromSettingsTest {
    private val wearable = WearableStandIn()
    init { HealthConnectStandIn().install() }

    /**
     * Runs after every test, so a choreographer paused by one test is released even when that test
     * fails.
     */
    @After fun unpause() = ShadowChoreographer.setPaused(false)

    @Test
    fun settingsTabConnectsTheWearableAndOpensItsPage() {
        // The service is prepared before the activity is built, so it exists when the activity
        // sets up.
        val service = WearableSetupRoute.prepare(wearable)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = WearableSetupRoute.run(controller.get(), wearable,
                setUp = { assertEquals(Core2OnboardingActivity::class.java.name, it.component!!.className) },
                connected = { assertEquals(NordicMainServiceDeviceSessionPhase.READY,
                    service.get().nordicDeviceController.state.value.sessions.values.single().phase) })
            assertTrue(WearableSetupRoute.shown(main) is DeviceSettingsFragment)
            // Disconnects and waits for the session map to empty while the activity is still open;
            // the service is destroyed only after that.
            service.get().disconnectDevice(wearable.address)
            ParseStandIn.until("disconnected") { service.get().nordicDeviceController.state.value.sessions.isEmpty() }
        }
        service.destroy()
    }

    /** Bluetooth turned off during the set-up brings up the permission checker; on again, the set-up goes on to the connection screen. */
    @Test
    fun bluetoothOffAndOnAgainGoesOnToTheConnectionScreen() {
        val service = WearableSetupRoute.prepare(wearable)
        val app = RuntimeEnvironment.getApplication()
        // The sign-up action starts the Core 2 tour from its first step.
        Robolectric.buildActivity(Core2OnboardingActivity::class.java, Intent(app, Core2OnboardingActivity::class.java)
            .setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START")).setup().use { controller ->
            val page = { controller.get().supportFragmentManager.findFragmentById(R.id.frame_full) }
            // Frame callbacks stay held from here until the @After hook.
            ShadowChoreographer.setPaused(true)
            val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
            adapter.setEnabled(false)
            // The state change is broadcast by hand, so receivers registered for
            // ACTION_STATE_CHANGED see the adapter go off.
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
            ParseStandIn.until("the permission checker") { page() is OnboardingPermissionCheckerFragment }
            adapter.setEnabled(true)
            // No STATE_ON broadcast is sent; the pause and resume is what lets the screen notice
            // Bluetooth is back on.
            controller.pause().resume()
            // The wait also ends if the activity finishes, so that outcome fails on the next
            // assertion instead of timing out.
            ParseStandIn.until("the connection screen") { page() is OnBoardingDeviceConnectionFragment || controller.get().isFinishing }
            assertFalse(controller.get().isFinishing)
        }
        service.destroy()
    }

    /** A connected Pulse removed from the app on its settings page (disconnected and forgotten) leaves no session and no row of the tab. */
    @Test
    fun aConnectedPulseRemovedFromTheAppLeavesNoSessionAndNoRow() {
        val pulse = WearableStandIn(WearableStandIn.Product.PULSE, address = "C0:FE:DE:00:00:1A")
        val service = WearableSetupRoute.prepare(pulse)
        val state = service.get().nordicDeviceController.state
        // Scan, wait for a discovery, connect, then wait for a READY session. All of this happens
        // before MainActivity exists, so the tab opens with the Pulse already connected.
        service.get().scanSbDevices()
        WearableSetupRoute.runUntil { state.value.discoveries.isNotEmpty() }
        service.get().connectToDevice(pulse.address)
        WearableSetupRoute.runUntil { state.value.sessions.values.any { it.phase == NordicMainServiceDeviceSessionPhase.READY } }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            ComposeScreen.click(main, main.getString(CommonsR.string.TAB_BAR_SETTINGS))
            ParseStandIn.until("the settings tab") { WearableSetupRoute.shown(main) is SettingsFragment }
            val tab = { WearableSetupRoute.shown(main)!!.requireView() }
            // The counter rises on every poll, so each call to row gets a new index until one
            // returns a row.
            var index = 0
            ParseStandIn.until("the Pulse's row") { WearableSetupRoute.row(tab(), pulse.name, index++) != null }
            // the Pulse's settings page: Remove from app
            DeviceSettingsActions({ main }, { service.get().getDevice(pulse.address) }, { service.get() }, { _, _ -> }, { _, action -> action() })
                .setValueForDebugKind(SbBleDebugType.REMOVE_FROM_APP, true)
            WearableSetupRoute.runUntil { state.value.sessions.isEmpty() }
            assertEquals(emptyMap<String, Any>(), state.value.sessions)
            // The row counts as gone only when none of the first 40 indices returns one.
            ParseStandIn.until("the Pulse's row gone") { (0 until 40).all { WearableSetupRoute.row(tab(), pulse.name, it) == null } }
        }
        service.destroy()
    }

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper's work due within the next 500 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The set-up screen recreated (rotated) on the notification screen: its next button goes on to the wrist choice. */
    @Test
    fun theNotificationScreenGoesOnAfterItIsRecreated() = core2 { controller, page ->
        controller.get().onClickedNextButton("ProtectionCore2Fragment", null)
        idle()
        assertTrue(page() is OnboardingWithAlertDialogsFragment)
        // Recreating swaps in a new activity and fragment; page() looks the fragment up again, so
        // next acts on the new one.
        controller.recreate()
        next(page())
        assertTrue(page() is OnboardingWithCheckmarkFragment)
    }

    /** The set-up screen recreated (rotated) on the welcome video: its next button goes on to the charging video. */
    @Test
    fun theWelcomeScreenGoesOnAfterItIsRecreated() = core2 { controller, page ->
        controller.recreate()
        next(page())
        // The step reached is identified by the argument the new fragment was given, not by its
        // class.
        assertEquals("ChangeYourCore2NowFragment", page().requireArguments().getString("onboarding_from_fragment"))
    }

    /**
     * Launches the Core 2 tour with the sign-up action and closes it when steps returns. steps
     * gets a lookup of frame_full that runs on every call, so it keeps working across recreate.
     */
    private fun core2(steps: (ActivityController<Core2OnboardingActivity>, () -> Fragment) -> Unit) =
        Robolectric.buildActivity(Core2OnboardingActivity::class.java, Intent(app, Core2OnboardingActivity::class.java)
            .setAction("com.fendebex.pulse.ACTION_USER_SIGN_UP_START")).setup().use { controller ->
            idle()
            steps(controller) { controller.get().supportFragmentManager.findFragmentById(R.id.frame_full)!! }
        }

    /**
     * Idles before the click as well as after, so a just-recreated page has its view and the
     * screen it leads to has settled.
     */
    private fun next(page: Fragment) {
        idle()
        page.requireView().findViewById<View>(R.id.btn_onboarding_next_step).performClick()
        idle()
    }

    /** Pulse's first power-on screen waits until a scan finds the Pulse; then its next button shows and goes on. */
    @Test
    fun thePowerOnScreenGoesOnOnceAScanFindsThePulse() = pulse(Intent(app, PulseOnboardingActivity::class.java)) { controller, page ->
        DeviceEventHub.emitScannedDevices(emptyList())
        // Scan results are cleared before the test and again in finally, so a found Pulse does not
        // carry over into later tests.
        try {
            // Shows the first power-on video step directly, tagged PowerOn1.
            controller.get().changeFragment(OnboardingWithVideoFragment.newInstance("Power on", "", "pulse_first_screen.mp4",
                "Next", "Video", controller.get(), "PowerOn1"), "PowerOn1")
            idle()
            val next = page().requireView().findViewById<View>(R.id.btn_onboarding_next_step)
            // With no device scanned, the next button is hidden.
            assertEquals(View.GONE, next.visibility)
            // A scanned PulseDevice is what makes the button show.
            DeviceEventHub.emitScannedDevices(listOf(PulseDevice("C0:FE:DE:00:00:1B", "Pulse")))
            idle()
            assertEquals(View.VISIBLE, next.visibility)
            next.performClick()
            idle()
            assertEquals("PowerOn3", page().requireArguments().getString("onboarding_from_fragment"))
        } finally {
            DeviceEventHub.emitScannedDevices(emptyList())
        }
    }

    /** The set-up screen recreated (rotated) on Pulse's power-on screen: once a scan finds the Pulse, next goes on. */
    @Test
    fun thePowerOnScreenGoesOnAfterItIsRecreated() = pulse(Intent(app, PulseOnboardingActivity::class.java)) { controller, page ->
        DeviceEventHub.emitScannedDevices(emptyList())
        try {
            // Reporting every permission as granted is expected to bring up the power-on screen.
            controller.get().allPermissionsGranted()
            idle()
            assertTrue(page() is OnboardingPulsePowerOnFragment)
            controller.recreate()
            idle()
            // The scan result is sent only after the recreate, so the new screen must pick it up
            // itself.
            DeviceEventHub.emitScannedDevices(listOf(PulseDevice("C0:FE:DE:00:00:1B", "Pulse")))
            next(page())
            assertEquals("PowerOn3", page().requireArguments().getString("onboarding_from_fragment"))
        } finally {
            DeviceEventHub.emitScannedDevices(emptyList())
        }
    }

    /** Pulse's wheel screen lights the arrow of the way the tempo moved. */
    @Test
    fun theWheelScreenLightsTheArrowOfTheTempoChange() = pulseWheel { _, page ->
        val arrow = { id: Int -> page().requireView().findViewById<ImageView>(id).colorFilter }
        // After a rise to 130, the right arrow's colour filter is taken as the lit one and must
        // differ from the left's.
        bpm(130f)
        val lit = arrow(R.id.rightArrowView)
        assertNotEquals(arrow(R.id.leftArrowView), lit)
        // After a fall to 110, the left arrow gets the lit filter and the right one loses it.
        bpm(110f)
        assertEquals(lit, arrow(R.id.leftArrowView))
        assertNotEquals(lit, arrow(R.id.rightArrowView))
    }

    /** The set-up screen recreated (rotated) on Pulse's wheel screen: once the wheel turns, next goes on to the tap tempo. */
    @Test
    fun theWheelScreenGoesOnAfterItIsRecreated() = pulseWheel { controller, page ->
        controller.recreate()
        idle()
        // A tempo change stands in for turning the wheel; the screen's own nextButton is pressed
        // rather than btn_onboarding_next_step.
        bpm(121f)
        page().requireView().findViewById<View>(R.id.nextButton).performClick()
        idle()
        assertTrue(page() is OnboardingBpmTapFragment)
    }

    /**
     * Launches the Pulse tour with the given intent and closes it when steps returns; page() looks
     * frame_full up again on every call.
     */
    private fun pulse(intent: Intent, steps: (ActivityController<PulseOnboardingActivity>, () -> Fragment) -> Unit) =
        Robolectric.buildActivity(PulseOnboardingActivity::class.java, intent).setup().use { controller ->
            idle()
            steps(controller) { controller.get().supportFragmentManager.findFragmentById(R.id.frame_full)!! }
        }

    /** Pulse's set-up from settings. */
    private val pulseFromSettings get() = Intent(app, PulseOnboardingActivity::class.java)
        .setAction("start_onboarding_for_pulse_from_settings").putExtra("DEVICE", PulseDevice("C0:FE:DE:00:00:1C", "Pulse"))

    /** Pulse's set-up from settings, on its wheel screen. */
    private fun pulseWheel(steps: (ActivityController<PulseOnboardingActivity>, () -> Fragment) -> Unit) =
        pulse(pulseFromSettings) { controller, page ->
            controller.get().onClickedNextButton("PulseStartAndPause", null)
            idle()
            assertTrue(page() is OnboardingWheelFragment)
            steps(controller, page)
        }

    /**
     * The set-up screens recreated (rotated) on each screen whose host hands itself over in newInstance: wrist choice,
     * strap on, tuner card and step counter (Core 2), play and pause and tap tempo (Pulse); next goes on in the new host.
     */
    @Test
    fun theSetupScreensGoOnAfterTheyAreRecreated() {
        // Each screen's next step is read from the onboarding_from_fragment argument of the
        // fragment it leads to.
        val from = { page: Fragment -> page.requireArguments().getString("onboarding_from_fragment") }
        // Taps a button on the given page by id and lets the result settle.
        val tap = { page: Fragment, id: Int -> page.requireView().findViewById<View>(id).performClick(); idle() }
        core2 { controller, page ->
            controller.get().onClickedNextButton("NotificationMusicOnCore2Fragment", null)
            idle()
            assertTrue(page() is OnboardingWithCheckmarkFragment)
            // Recreated twice in a row, on the checkmark screen and on the screen after it, so
            // both must hand over to the new host.
            controller.recreate()
            next(page())
            assertEquals("OnYourWristCore2Fragment", from(page()))
            controller.recreate()
            next(page())
            assertEquals("LockSystemCore2Fragment", from(page()))
        }
        core2 { controller, page ->
            controller.get().onClickedNextButton("LearnMoreAboutPracticeCore2Fragment", null)
            idle()
            assertTrue(page() is OnboardingWithCardsFragment)
            controller.recreate()
            next(page())
            assertEquals("DbAlarmFragment", from(page()))
        }
        core2 { controller, page ->
            controller.get().changeFragment(OnboardingStepCounterFragment.newInstance(controller.get(), bottomMessageText = ""), "stepCounterFragment", false)
            idle()
            controller.recreate()
            idle()
            // The step counter screen moves on through its own button, not the shared next button.
            tap(page(), R.id.btnStepCounterOnboarding)
            assertEquals("CompleteSetupCore2Fragment", from(page()))
        }
        pulse(pulseFromSettings) { controller, page ->
            controller.get().onClickedNextButton("AddTouchSurface", null)
            idle()
            assertTrue(page() is OnboardingPlayPauseFragment)
            controller.recreate()
            idle()
            // Two on/off broadcasts, one to play and one to pause, come before next is pressed.
            repeat(2) { LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.fendebex.pulse.ACTION_METRONOME_ON_OFF")); idle() }
            tap(page(), R.id.nextButton)
            assertTrue(page() is OnboardingWheelFragment)
        }
        pulse(pulseFromSettings) { controller, page ->
            controller.get().onClickedNextButton("PulseSetupWheel", null)
            idle()
            assertTrue(page() is OnboardingBpmTapFragment)
            controller.recreate()
            idle()
            // A tempo is sent after the recreate, so the new tap-tempo screen receives it before
            // next is pressed.
            bpm(120f)
            tap(page(), R.id.nextButton)
            assertEquals("AddTryOutDifferentLocationsPulseFragment", from(page()))
        }
    }

    /** The wearable's tempo as its wheel sets it. */
    private fun bpm(value: Float) {
        // The tempo travels as a float extra in a local broadcast, the same way as the wearable's
        // wheel; the idle lets receivers act on it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.fendebex.pulse.BPM_RECEIVED").putExtra("com.fendebex.pulse.BPM_CHANGE", value))
        idle()
    }
}
