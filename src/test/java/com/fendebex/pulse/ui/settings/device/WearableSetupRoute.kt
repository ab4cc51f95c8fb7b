package com.fendebex.pulse.ui.settings.device

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.fendebex.commons.R as CommonsR
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicMainServiceDeviceSessionPhase
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.scanSbDevices
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.onboarding.core2.Core2OnboardingActivity
import com.fendebex.pulse.ui.settings.device.fragments.DeviceSettingsFragment
import com.fendebex.pulse.ui.settings.main.SettingsDeviceConnectionFragment
import com.fendebex.pulse.ui.settings.main.SettingsFragment
import com.fendebex.standins.WearableStandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The way a user connects a wearable (used by ConnectWearableFromSettingsTest and the start, StartApp): main screen ->
 * settings tab -> Add wearable -> the set-up screen's scan lists the stand-in -> connected and first-use unlocked -> the
 * set-up tour -> the tab's row of the wearable opens its settings page. [connect] is the short way: MainService alone
 * connects it, as the settings' device list does.
 */
object WearableSetupRoute {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A signed-up user (adding a wearable needs one), Bluetooth allowed, [wearable] present, MainService bound. */
    fun prepare(wearable: WearableStandIn): ServiceController<MainService> {
        ParseStandIn.signUp()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE) // granted at install: a registered user's first wearable saves the user's level
        wearable.install(app)
        val intent = Intent(app, MainService::class.java)
        val service = Robolectric.buildService(MainService::class.java, intent).create().startCommand(0, 1)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, MainService::class.java),
            service.get().onBind(intent))
        return service
    }

    /** Runs the main looper until [done] holds (20 s at most). */
    fun runUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000
        // the looper's clock keeps pace with real time: MainService's connection watchdog runs on it, the link in real time
        do { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) } while (!done() && System.nanoTime() < end)
    }

    /** Bluetooth allowed, [wearable] present, MainService started and connected to it (found by a scan first). */
    fun connect(wearable: WearableStandIn): ServiceController<MainService> {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        wearable.install(app)
        val controller = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        val state = controller.get().nordicDeviceController.state
        // the device list scans first: the advertisement tells the product's variant (the owner's product flag)
        controller.get().scanSbDevices()
        runUntil { state.value.discoveries.isNotEmpty() }
        controller.get().connectToDevice(wearable.address)
        runUntil { state.value.sessions.values.any { it.phase == NordicMainServiceDeviceSessionPhase.READY } }
        return controller
    }

    /** Disconnects [wearable] and, once its session is gone, destroys MainService. */
    fun disconnect(controller: ServiceController<MainService>, wearable: WearableStandIn) {
        controller.get().disconnectDevice(wearable.address)
        runUntil { controller.get().nordicDeviceController.state.value.sessions.isEmpty() }
        controller.destroy()
    }

    /** The resumed main screen (the set-up screen applies the theme, which recreates it), else [first]. */
    fun main(first: MainActivity): MainActivity = ActivityLifecycleMonitorRegistry.getInstance()
        .getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainActivity>().firstOrNull() ?: first

    /** The page the main screen shows. */
    fun shown(main: MainActivity): Fragment? =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * Takes the route from [first] (the main screen) to the wearable's settings page; [setUp] sees the intent of the
     * set-up screen, [connected] runs once the stand-in is picked and the screen moved on. Returns the main screen.
     */
    fun run(first: MainActivity, wearable: WearableStandIn, setUp: (Intent) -> Unit = {}, connected: () -> Unit = {}): MainActivity {
        val main = { main(first) }
        val shown = { shown(main()) }
        click({ main().findViewById<ComposeView>(R.id.bottom_navigation_compose) }, app.getString(CommonsR.string.TAB_BAR_SETTINGS)) {
            shown() is SettingsFragment
        }
        click({ shown()!!.requireView() }, app.getString(CommonsR.string.ADD_WEARABLE)) { shadowOf(main()).peekNextStartedActivity() != null }
        val intent = shadowOf(main()).nextStartedActivity.also(setUp)
        Robolectric.buildActivity(Core2OnboardingActivity::class.java, intent).setup().use { onboarding ->
            val page = { onboarding.get().supportFragmentManager.findFragmentById(R.id.frame_full)!! }
            // the connecting row's endless animation would move Robolectric's clock a frame per frame: MainService's
            // 35 s watchdog for a bonded device ended the attempt before the real-time set-up finished
            ShadowChoreographer.setPaused(true)
            try {
                click({ page().requireView() }, wearable.name) { page() !is SettingsDeviceConnectionFragment }
                connected()
                // a first-use unlock: the set-up tour, screen by screen, until it ends
                var done: Fragment? = null
                ParseStandIn.until("the set-up tour") {
                    page().takeIf { it !== done && it.view != null }?.let { if (next(it.requireView())) done = it }
                    onboarding.get().isFinishing
                }
            } finally {
                ShadowChoreographer.setPaused(false)
            }
        }
        // the tab lists the connected wearable; its row opens the device's settings page
        click({ shown()!!.requireView() }, wearable.name) { shown() is DeviceSettingsFragment }
        return main()
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The clickable Compose node of [view] showing [title], scrolling its list a row at a time until it shows. */
    fun row(view: View, title: String, scroll: Int = 0): SemanticsNode? {
        val nodes = ComposeScreen.nodes(view)
        return nodes.firstOrNull { n -> n.texts().any { title in it } && SemanticsActions.OnClick in n.config }
            ?: null.also { runCatching { nodes.first { SemanticsActions.ScrollToIndex in it.config }
                .config[SemanticsActions.ScrollToIndex].action!!.invoke(scroll % 40) } }
    }

    private fun click(view: () -> View, title: String, done: () -> Boolean) {
        var index = 0
        ParseStandIn.until("a row $title") { row(view(), title, index++)?.config?.get(SemanticsActions.OnClick)?.action?.invoke() != null }
        ParseStandIn.until("$title clicked", done)
    }

    /** Takes the shown screen's way on (its next button, or the protection plan's "Not now"), once it shows. */
    private fun next(page: View): Boolean =
        listOf(R.id.btn_onboarding_next_step, R.id.btnStepCounterOnboarding).firstNotNullOfOrNull { page.findViewById<View>(it) }
            ?.performClick() ?: (row(page, app.getString(R.string.PROTECTION_PLAN_NOT_NOW_BUTTON_TITLE))
            ?.config?.get(SemanticsActions.OnClick)?.action?.invoke() == true)
}
