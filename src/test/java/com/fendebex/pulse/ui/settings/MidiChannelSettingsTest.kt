package com.fendebex.pulse.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.Finger
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.settings.app.midi.MidiSettingsFragment
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import com.fendebex.pulse.utilities.midi.SBMidiServiceManager
import com.fendebex.standins.MidiStandIn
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
import org.robolectric.shadows.ShadowDialog

/** The MIDI channel picked on the MIDI settings page (section 3 of SettingsActivity, MainService bound) is the one MIDI uses when turned on again, and the page shows it when opened again; the MIDI clock picked there is stored. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MidiStandIn.Manager::class, MidiStandIn.Device::class, MidiStandIn.Input::class, MidiStandIn.Output::class])
class MidiChannelSettingsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openMidiPage(block: (MidiSettingsFragment) -> Unit) {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, SettingsActivity::class.java)
            .putExtra("fragment_to_open", 3).putExtra("fragment_destination_to_open", R.id.fragmentMidiSettings)
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().use { controller ->
            idle()
            val host = controller.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
            block(host.childFragmentManager.primaryNavigationFragment as MidiSettingsFragment)
        }
        idle() // the unbinding destroys MainService
    }

    /** The MIDI page as the settings tab opens it in MainActivity, with the instrument plugged in and MIDI on (off again after [block]). */
    private fun onTheTabsMidiPage(block: (MainActivity, MidiSettingsFragment) -> Unit) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                val main = controller.get()
                idle()
                main.onMainNavigationDestinationSelected(MainNavigationDestination.SETTINGS)
                idle()
                main.openSettings(SettingsNavigationRequest(3, R.id.fragmentMidiSettings))
                idle()
                val page = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                    .childFragmentManager.primaryNavigationFragment as MidiSettingsFragment
                val midiSwitch = page.requireView().findViewById<View>(R.id.masterSwitchView)
                midiSwitch.performClick() // MIDI on
                idle()
                block(main, page)
                midiSwitch.performClick() // MIDI off
                idle()
            }
        } finally {
            MidiStandIn.remove()
        }
        idle()
    }

    /** The MIDI page as the settings tab opens it in MainActivity: with MIDI on, a finger's tap on the clock row opens the MIDI clock dialog. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theClockRowTakesATapAndOpensTheMidiClockDialog() {
        val context = RuntimeEnvironment.getApplication()
        onTheTabsMidiPage { _, page ->
            Finger.tap(page.requireView().findViewById(R.id.midiClockRow))
            idle()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            assertTrue(dialog.isShowing)
            assertEquals(context.getString(R.string.MIDI_CLOCK), dialog.titleView.text.toString())
            dialog.dismiss()
        }
    }

    @Test
    fun channelPickedOnTheMidiPageIsKept() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        try {
            openMidiPage { page ->
                val midiSwitch = page.requireView().findViewById<View>(R.id.masterSwitchView)
                midiSwitch.performClick() // MIDI on
                idle()
                page.requireView().findViewById<View>(R.id.midiChannelRow).performClick()
                idle() // the dialog is laid out, as it shows
                val channels = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
                channels.performItemClick(channels.adapter.getView(4, null, channels), 4, 4) // channel 5
                idle()
                midiSwitch.performClick() // MIDI off and on again
                midiSwitch.performClick()
                idle()
                assertEquals(5, SBMidiServiceManager.getInstanceForVirtualMidiService()!!.getMidiChannelSelected())
                midiSwitch.performClick() // MIDI off
                idle()
            }
            openMidiPage { page ->
                assertEquals("5", page.requireView().findViewById<TextView>(R.id.midiChannelSubTextView).text.toString())
            }
        } finally {
            MidiStandIn.remove()
        }
    }

    @Test
    fun clockPickedOnTheMidiPageIsStored() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_MIDI, true)
        MidiStandIn.install()
        try {
            openMidiPage { page ->
                val midiSwitch = page.requireView().findViewById<View>(R.id.masterSwitchView)
                midiSwitch.performClick() // MIDI on
                idle()
                page.requireView().findViewById<View>(R.id.midiClockRow).performClick()
                idle() // the dialog is laid out, as it shows
                val clocks = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
                clocks.performItemClick(clocks.adapter.getView(1, null, clocks), 1, 1) // send only
                idle()
                assertEquals(context.getString(R.string.SEND_MIDI_CLOCK), page.requireView().findViewById<TextView>(R.id.midiClockSubTextView).text.toString())
                assertTrue(SharedPreferencesUtils.getBoolean(context, "midi_clock_output_sync_enabled", false))
                assertFalse(SharedPreferencesUtils.getBoolean(context, "midi_clock_input_sync_enabled", true))
                midiSwitch.performClick() // MIDI off and on again keeps the clock picked
                midiSwitch.performClick()
                idle()
                assertEquals(context.getString(R.string.SEND_MIDI_CLOCK), page.requireView().findViewById<TextView>(R.id.midiClockSubTextView).text.toString())
                assertTrue(SharedPreferencesUtils.getBoolean(context, "midi_clock_output_sync_enabled", false))
                assertFalse(SharedPreferencesUtils.getBoolean(context, "midi_clock_input_sync_enabled", true))
                midiSwitch.performClick() // MIDI off
                idle()
            }
        } finally {
            MidiStandIn.remove()
        }
    }

    /** The instrument's row in the page's output list (the page as the settings tab opens it in MainActivity, whose MIDI model feeds its device lists), once tapped, gets the playing metronome's clock. */
    @Test
    fun outputPickedOnTheMidiPageGetsTheClock() {
        MidiStandIn.received.clear()
        onTheTabsMidiPage { main, page ->
            val outputs = page.requireView().findViewById<RecyclerView>(R.id.outputMidiDevicesRecyclerView)
            val row = (0 until outputs.childCount).map { outputs.getChildAt(it) }
                .first { MidiStandIn.PRODUCT in (it.findViewById<TextView?>(com.fendebex.commons.R.id.textView)?.text ?: "") }
            assertTrue(row.isShown && row.height > 0)
            row.performClick()
            idle()
            main.mainService!!.setMetronomePlayPauseState(true, false, false)
            repeat(10_000) { if (MidiStandIn.received.none { it[0] == 0xF8.toByte() }) Thread.sleep(1) }
            main.mainService!!.setMetronomePlayPauseState(false, false, false)
            assertTrue(MidiStandIn.received.any { it[0] == 0xF8.toByte() })
        }
    }
}
