package com.fendebex.pulse.ui.metronome.metro

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.Finger
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.MainServiceJniBridge
import com.fendebex.pulse.ui.library.setlists.events.SetlistEventHub
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.metronome.contextmenu.dialog.StopwatchDialog
import com.fendebex.pulse.ui.metronome.dialogs.TimeSignatureDialog
import com.fendebex.pulse.ui.navigation.MainNavigationDestination
import com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragment
import com.fendebex.pulse.ui.settings.main.SettingsFragment
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import com.fendebex.pulse.utilities.RhythmUtilities.getSoundFilename
import com.fendebex.pulse.utilities.Wave
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Collections

/** MainActivity's metronome tab plays on MainService's native engine; the ticks are the engine's own beats. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MetronomeTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<MainService>
    private lateinit var activity: ActivityController<MainActivity>
    /** The engine's beats: (beat in the bar, accent sound, duration ms). */
    private val ticks = Collections.synchronizedList(mutableListOf<Triple<Int, Int, Int>>())

    @After fun tearDown() { activity.pause().stop().destroy(); service.destroy() }

    /** Starts MainActivity as the splash does, with MainService running and bound as Android would, on its metronome tab. */
    private fun metronomeTab(): MetronomeBaseFragment {
        val intent = Intent(app, MainService::class.java)
        service = Robolectric.buildService(MainService::class.java, intent).create().startCommand(0, 1)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, MainService::class.java),
            service.get().onBind(intent))
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                ticks += Triple(intent.getIntExtra("com.fendebex.pulse.MEASURE", -1),
                    intent.getIntExtra("com.fendebex.pulse.ACCENT", -1), intent.getIntExtra("com.fendebex.pulse.DURATION", -1))
            }
        }, IntentFilter("com.fendebex.pulse.TICK"))
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return toTheMetronomeTab()
    }

    private fun toTheMetronomeTab(): MetronomeBaseFragment {
        activity.get().onMainNavigationDestinationSelected(MainNavigationDestination.METRONOME)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as MetronomeBaseFragment
    }

    /** Lets the engine run in real time until [count] more ticks came, running what it posts on the main looper. */
    private fun awaitTicks(count: Int) {
        val until = ticks.size + count
        val end = System.nanoTime() + 10_000_000_000
        do { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } while (ticks.size < until && System.nanoTime() < end)
    }

    /** Taps [view] as a finger does (shown, finger-sized and on the screen), then runs what the tap posts. */
    private fun tap(view: View) {
        Finger.tap(view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** On a phone's screen the tab's controls take a finger: Load shows the Load page and a loaded setlist's rows,
     *  time signature opens its dialog, the context menu its rows. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun loadAndTimeSignatureTakeAFingersTap() {
        val tab = metronomeTab()
        tap(tab.binding.rbLoad)
        assertEquals(1, tab.binding.vpMetronome.currentItem)
        val load = tab.childFragmentManager.fragments.filterIsInstance<LoadFragment>().single().binding.layoutHeader.root
        assertTrue(load.isShown && IntArray(2).also { load.getLocationInWindow(it) }[0] == 0)
        // setlist "Gig"'s two songs loaded as the library's load action loads them: the header names the setlist,
        // the second row takes a tap and is chosen
        val songs = (1..2).map { Song().initObject().apply { name = "Song $it"; setSections(arrayListOf(SongSection().initObject().apply { setDefaults() })) } }
        SetlistEventHub.emitLoadSetlist(LoadedParseSetlist().apply {
            put(LoadedParseSetlist.SONGS, songs); put(LoadedParseSetlist.SETLIST, Setlist().apply { name = "Gig" }) }, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val loaded = tab.childFragmentManager.fragments.filterIsInstance<LoadFragment>().single().binding
        assertFalse(loaded.messageView.isShown) // the nothing-loaded message goes
        assertEquals("Setlist: Gig", loaded.layoutHeader.headerTextView.text.toString())
        tap(loaded.rvSongs.getChildAt(1))
        assertEquals(1, tab.metronomeViewModel.loadedSetList.value!!.selectedIndex)

        tap(tab.binding.rbCreate)
        val compose = tab.childFragmentManager.fragments.filterIsInstance<ComposeFragment>().single()
        tap(compose.binding.mbTimeSignature.getChildAt(0)) // the button the time signature builds inside itself
        assertTrue(tab.childFragmentManager.fragments.filterIsInstance<TimeSignatureDialog>().single().dialog!!.isShowing)
        tap(compose.binding.mbContextMenu.getChildAt(0))
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.ll_stop_watch))
        assertTrue(compose.childFragmentManager.fragments.filterIsInstance<StopwatchDialog>().single().dialog!!.isShowing)
    }

    /** A context menu's sheet left open comes back when the activity is recreated (the phone turned). */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun anOpenContextMenuSheetComesBackAfterARecreation() {
        val tab = metronomeTab()
        tap(tab.binding.rbCreate)
        val compose = tab.childFragmentManager.fragments.filterIsInstance<ComposeFragment>().single()
        tap(compose.binding.mbContextMenu.getChildAt(0))
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.ll_stop_watch))
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val again = activity.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as MetronomeBaseFragment
        val sheet = again.childFragmentManager.fragments.filterIsInstance<ComposeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<StopwatchDialog>().single()
        assertTrue(sheet.dialog!!.isShowing)
    }

    @Test
    fun playATypedTempoAndStopReachTheEngine() {
        val tab = metronomeTab()
        tab.binding.mbPlayButton.imageButton.performClick()
        awaitTicks(3)
        assertTrue(MainServiceJniBridge.nativeGetMetronomeState())
        assertEquals(500, ticks.first().third)

        tab.binding.etBpm.setText("150")
        tab.binding.etBpm.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        awaitTicks(3)
        assertEquals(400, ticks.last().third)

        tab.binding.mbPlayButton.imageButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MainServiceJniBridge.nativeGetMetronomeState())
        assertFalse(activity.get().mainService!!.isPlaying)
    }

    @Test
    fun aFootPedalKeyPlaysAndStops() {
        // the foot pedal page's switch turned on (FootPedalInputMenuFragment stores it so); Space plays and pauses by default
        SharedPreferencesUtils.setBoolean(app, "foot_pedal_enabled", true)
        metronomeTab()
        fun pressSpace() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
            activity.get().dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_SPACE))
        }
        pressSpace()
        awaitTicks(2)
        assertTrue(MainServiceJniBridge.nativeGetMetronomeState())

        pressSpace()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MainServiceJniBridge.nativeGetMetronomeState())
    }

    @Test
    fun aBeatAddedToTheBarSounds() {
        val tab = metronomeTab()
        tab.binding.mbPlayButton.imageButton.performClick()
        awaitTicks(1)
        tab.setTimeSignature(5, 4, MetronomeConfigChangeSource.FROM_VIEW)
        ticks.clear()
        awaitTicks(10)
        // the new fifth beat sounds (it was a break, sound 3, with no subdivision of its own)
        val fifth = ticks.filter { it.first == 4 }.map { it.second }
        assertTrue("fifth beat: $fifth", fifth.isNotEmpty() && 3 !in fifth)
    }

    /** Opens the settings tab's sounds page and taps the tone [name] in its list (the first accent's, as the page opens). */
    private fun pickOnTheSoundsPage(name: String): ToneSettingsFragment {
        activity.get().onMainNavigationDestinationSelected(MainNavigationDestination.SETTINGS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val host = activity.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        (host.primaryNavigationFragment as SettingsFragment).settingsFragmentListener!!
            .openSettings(SettingsNavigationRequest(3, R.id.fragmentToneSettings))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = host.primaryNavigationFragment as ToneSettingsFragment
        val tones = page.requireView().findViewById<RecyclerView>(R.id.rvAccentTones)
        val row = (0 until tones.childCount).map { tones.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.optionTextView)?.text?.toString() == name }
        // the row shows within the list
        assertTrue(row.isShown && row.height > 0 && row.bottom <= tones.height)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return page
    }

    /** The settings tab's sounds page: a tone tapped in its list is kept for the first accent, under the key the engine loads its tones from. */
    @Test
    fun aTonePickedOnTheSoundsPageIsKeptForTheFirstAccent() {
        metronomeTab()
        val shaker = app.getString(com.fendebex.commons.R.string.APP_SETTINGS_METRONOME_TONE_SHAKER)
        val page = pickOnTheSoundsPage(shaker)
        // tapping it keeps the tone (id 1) for the first accent, as the page shows
        assertEquals(1, SharedPreferencesUtils.getInt(app, "metronome_accent_id_0", 0))
        assertEquals(shaker, page.requireView().findViewById<TextView>(R.id.tvAccentToneOne).text.toString())
    }

    /** The tone picked there is what the metronome then plays: the engine writes that tone's sound to the audio track. */
    @Test
    fun theMetronomePlaysTheTonePickedOnTheSoundsPage() {
        val left = Collections.synchronizedList(mutableListOf<Float>())
        ShadowAudioTrack.addAudioDataListener { _, bytes, _ ->
            val pcm = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer()
            synchronized(left) { for (i in 0 until pcm.limit() step 2) left += pcm[i] }
        }
        metronomeTab()
        pickOnTheSoundsPage(app.getString(com.fendebex.commons.R.string.APP_SETTINGS_METRONOME_TONE_SHAKER))
        val tab = toTheMetronomeTab()
        left.clear()
        tab.binding.mbPlayButton.imageButton.performClick()
        awaitTicks(5)
        // the engine's stereo float PCM holds the shaker pack's first-accent sound (tone id 1, file 0), sample for sample
        val shaker = Wave.WavFile.openWavFile(app, getSoundFilename(RhythmUtilities.getToneStringForId(1), 0))
            .let { wav -> FloatArray(wav.numFrames.toInt()).also { wav.readFrames(it, it.size) } }
        assertTrue(Collections.indexOfSubList(synchronized(left) { left.toList() }, shaker.toList()) >= 0)
    }
}
