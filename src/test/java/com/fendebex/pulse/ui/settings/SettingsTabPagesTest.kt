package com.fendebex.pulse.ui.settings

import android.content.ComponentName
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ComposeScreen.nodes
import com.fendebex.pulse.Finger
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.navigation.MainNavigationEditorActivity
import com.fendebex.pulse.ui.settings.app.LatencyOffsetSettingsFragment
import com.fendebex.pulse.ui.settings.app.abletonlink.AbletonLinkSettingsFragment
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingsFragment
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingsItem
import com.fendebex.pulse.ui.settings.app.appicons.AppIconSettingsFragment
import com.fendebex.pulse.ui.settings.app.countin.CountInSettingsFragment
import com.fendebex.pulse.ui.settings.app.footpedal.FootPedalInputMenuFragment
import com.fendebex.pulse.ui.settings.app.halloffame.HallOfFameFragment
import com.fendebex.pulse.ui.settings.app.language.LanguageSettingsFragment
import com.fendebex.pulse.ui.settings.app.launch.LaunchScreenSettingsFragment
import com.fendebex.pulse.ui.settings.app.midi.MidiSettingsFragment
import com.fendebex.pulse.ui.settings.app.theme.ThemeSettingsFragment
import com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragment
import com.fendebex.pulse.ui.settings.app.wheel.WheelSettingsFragment
import com.fendebex.pulse.ui.settings.main.SettingsFragment
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import com.fendebex.pulse.ui.splash.SplashScreenActivity
import com.fendebex.pulse.utilities.Constants
import com.google.gson.Gson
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
import java.time.Duration

/**
 * From MainActivity: the settings tab, then each app-settings page opened from its row (and back). Native graphics gives
 * it a sandbox apart from tests whose Compose screens ran before it (there, Compose's posted work - a row's click, a
 * list's scroll - no longer ran).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTabPagesTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // a frame or more

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls the list until a clickable row shows [title], clicks it and waits until [done]. */
    private fun clickRow(view: View, title: String, done: () -> Boolean) {
        val list = nodes(view).firstOrNull { SemanticsActions.ScrollToIndex in it.config }
        for (index in 0 until 100) {
            nodes(view).firstOrNull { title in it.texts() && SemanticsActions.OnClick in it.config }?.let {
                it.config[SemanticsActions.OnClick].action!!.invoke()
                // the row shows its pressed look first (a coroutine delay, on kotlinx' own clock)
                for (i in 0 until 250) if (done()) return else { Thread.sleep(20); idle() }
                throw AssertionError("$title clicked, nothing happened")
            }
            if (runCatching { list?.config?.get(SemanticsActions.ScrollToIndex)?.action?.invoke(index) }.isFailure) break
            idle()
        }
        throw AssertionError("no row $title")
    }

    /** MainActivity (its MainService not bound) with its settings tab chosen from the tab bar; [block] gets the activity and its nav host. */
    private fun onTheSettingsTab(block: (MainActivity, NavHostFragment) -> Unit) {
        RuntimeEnvironment.getApplication().let { shadowOf(it).declareComponentUnbindable(ComponentName(it, MainService::class.java)) }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            idle()
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            clickRow(main.findViewById<ComposeView>(R.id.bottom_navigation_compose), main.getString(CommonsR.string.TAB_BAR_SETTINGS)) {
                host.childFragmentManager.primaryNavigationFragment is SettingsFragment
            }
            block(main, host)
        }
    }

    @Test
    fun settingsTabOpensEachAppSettingsPage() {
        val context = RuntimeEnvironment.getApplication()
        onTheSettingsTab { main, host ->
            val shown = { host.childFragmentManager.primaryNavigationFragment!! }
            val tab = shown() as SettingsFragment
            val rows = mapOf(
                CommonsR.string.SOUNDS_TITLE to ToneSettingsFragment::class,
                CommonsR.string.VISUAL_EFFECTS_TITLE to AccentSettingsFragment::class,
                CommonsR.string.APP_SETTINGS_COUNT_IN to CountInSettingsFragment::class,
                CommonsR.string.PULSE_BPM_DIAL_PAGE_TITLE to WheelSettingsFragment::class,
                CommonsR.string.SHORTCUTS_TITLE to FootPedalInputMenuFragment::class,
                CommonsR.string.THEME_SETTINGS_ITEM to ThemeSettingsFragment::class,
                CommonsR.string.APP_SETTINGS_MENU_ITEM_APP_ICON to AppIconSettingsFragment::class,
                CommonsR.string.APP_SETTINGS_MENU_ITEM_LANGUAGE to LanguageSettingsFragment::class,
                CommonsR.string.LATENCY_TITLE to LatencyOffsetSettingsFragment::class,
                CommonsR.string.APP_SETTINGS_MENU_ITEM_HALL_OF_FAME to HallOfFameFragment::class,
                CommonsR.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK to AbletonLinkSettingsFragment::class,
            )
            for ((title, page) in rows) {
                clickRow(tab.requireView(), context.getString(title)) { shown() !is SettingsFragment }
                assertEquals(page.java, shown()::class.java)
                // each of its lists lays out rows
                assertTrue(page.simpleName, lists(shown().requireView()).all { it.layoutManager != null })
                // the notifications choice on the Link page is kept under the key the page and BaseActivity read back
                (shown() as? AbletonLinkSettingsFragment)?.onAbletonLinkInAppNotificationsEnabled(false)
                // with visual effects off, the accent page's cover takes a finger's tap on its accent marker switch
                (shown() as? AccentSettingsFragment)?.requireView()?.findViewById<CompoundButton>(R.id.swAccentMarker)?.let {
                    val on = it.isChecked
                    tap(shown().requireView().findViewById(R.id.swMain))
                    it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true) // the page scrolls to it
                    tap(it)
                    assertEquals(on, it.isChecked)
                }
                host.navController.popBackStack()
                idle()
            }
            // no row of the tab leads to these two: they open through the tab's request to the activity
            for ((id, page) in listOf(R.id.fragmentMidiSettings to MidiSettingsFragment::class, R.id.fragmentLaunchScreen to LaunchScreenSettingsFragment::class)) {
                tab.settingsFragmentListener!!.openSettings(SettingsNavigationRequest(3, id))
                idle()
                assertEquals(page.java, shown()::class.java)
                host.navController.popBackStack()
                idle()
            }
            assertFalse(SharedPreferencesUtils.getBoolean(context, "ableton_link_in_app_notifications_enabled", true))
            // "screen always on" keeps this window on, and the main screen's window when the app starts again
            val screenOn = { activity: MainActivity -> activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
            clickRow(tab.requireView(), context.getString(CommonsR.string.APP_SETTINGS_MENU_ITEM_SCREEN_ALWAYS_ON)) { screenOn(main) }
            Robolectric.buildActivity(MainActivity::class.java).setup().use { assertTrue(screenOn(it.get())) }
            clickRow(tab.requireView(), context.getString(CommonsR.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE)) {
                shadowOf(main).peekNextStartedActivity() != null
            }
            val editor = shadowOf(main).nextStartedActivity
            assertEquals(MainNavigationEditorActivity::class.java.name, editor.component!!.className)
            // a language picked on its page, once the restart is confirmed, is stored and the app restarts from the splash
            clickRow(tab.requireView(), context.getString(CommonsR.string.APP_SETTINGS_MENU_ITEM_LANGUAGE)) { shown() !is SettingsFragment }
            val dialog = { main.supportFragmentManager.findFragmentByTag("showAlertRestartApp") as DialogFragment? }
            clickRow(shown().requireView(), "German") { dialog() != null }
            dialog()!!.requireDialog().findViewById<View>(CommonsR.id.btnAction1).performClick()
            idle()
            assertEquals("de", SharedPreferencesUtils.getString(context, "Locale.Helper.Selected.Language", ""))
            assertEquals(SplashScreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            Robolectric.buildActivity(MainNavigationEditorActivity::class.java, editor).setup().use { assertTrue(!it.get().isFinishing) }
        }
        shadowOf(Looper.getMainLooper()).idle() // the Compose work the screens' end posted, else dropped (see CountInSettingsTest)
    }

    private fun tap(view: View) = Finger.tap(view).also { idle() }

    /** The latency page opened from its row on the settings tab: its plus and minus buttons move the offset a millisecond each. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theLatencyPagesPlusAndMinusTakeATapAndMoveTheOffsetByOneStep() {
        val context = RuntimeEnvironment.getApplication()
        SharedPreferencesUtils.setInt(context, "audio_latency_adjustment", 0)
        onTheSettingsTab { _, host ->
            val shown = { host.childFragmentManager.primaryNavigationFragment!! }
            clickRow(shown().requireView(), context.getString(CommonsR.string.LATENCY_TITLE)) { shown() is LatencyOffsetSettingsFragment }
            idle()
            val page = shown().requireView()
            val value = { page.findViewById<TextView>(R.id.valueView).text.toString() }
            tap(page.findViewById(R.id.ivPositive))
            assertEquals(1, SharedPreferencesUtils.getInt(context, "audio_latency_adjustment", 0))
            assertEquals("1 ms", value())
            tap(page.findViewById(R.id.ivNegative))
            assertEquals(0, SharedPreferencesUtils.getInt(context, "audio_latency_adjustment", 0))
            assertEquals("0 ms", value())
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The visual effects page opened from its row on the settings tab: a tap on a colour cell picks that accent colour and ticks it. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theVisualEffectsPagesColourCellTakesATapAndPicksItsColour() {
        val context = RuntimeEnvironment.getApplication()
        onTheSettingsTab { _, host ->
            val shown = { host.childFragmentManager.primaryNavigationFragment!! }
            clickRow(shown().requireView(), context.getString(CommonsR.string.VISUAL_EFFECTS_TITLE)) { shown() is AccentSettingsFragment }
            idle()
            val blue = shown().requireView().findViewById<View>(R.id.ivMetro2).parent as ViewGroup
            tap(blue)
            val stored = Gson().fromJson(SharedPreferencesUtils.getString(context, "accent_settings_obj_1", ""), AccentSettingsItem::class.java)
            assertEquals(Constants.TICK_COLOR_1, stored.accentColor)
            assertTrue(blue.getChildAt(1).isShown) // its tick
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
