package com.fendebex.pulse.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.MetronomeConfigChangeSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.Collections

/**
 * MainService with the native engine: plays a rhythm from the play action, follows tempo, tap tempo and count-in.
 * Native graphics gives it a sandbox of its own, so Parse subclasses registered by tests before it (app.discover's
 * DiscoverCardContentHeader) don't clash with App's.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainServiceEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MainService>
    private val service get() = controller.get()

    @Before fun create() { controller = Robolectric.buildService(MainService::class.java).create() }

    @After fun destroy() { controller.destroy() }

    private fun record(vararg actions: String): MutableList<Intent> {
        val got = Collections.synchronizedList(mutableListOf<Intent>())
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got += intent }
        }, IntentFilter().apply { actions.forEach(::addAction) })
        return got
    }

    /** Lets the engine run in real time until [done], running what it posts on the main looper (10 s at most). */
    private fun runUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        do { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } while (!done() && System.nanoTime() < end)
    }

    private fun playAction() = controller.withIntent(
        Intent(app, MainService::class.java).setAction("com.fendebex.pulse.ACTION_METRONOME_ON_OFF")).startCommand(0, 1)

    private fun List<Intent>.ints(key: String) = map { it.getIntExtra("com.fendebex.pulse.$key", -1) }

    @Test
    fun playsTheAccentsInOrderFollowsTheTempoAndStopsOnTheSecondPlay() {
        val ticks = record("com.fendebex.pulse.TICK")
        service.nativeSetRhythm(240f, 3, intArrayOf(2, 0, 1), intArrayOf(1, 1, 1))
        playAction()
        runUntil { ticks.size >= 6 }
        // each beat with the accent set for it (the host's clock may run two ticks posted at once in either order)
        val first = ticks.take(6)
        assertEquals(mapOf(0 to 2, 1 to 0, 2 to 1), first.ints("MEASURE").zip(first.ints("ACCENT")).toMap())
        assertEquals(List(6) { 250 }, first.ints("DURATION"))

        service.setBpm(480f, MetronomeConfigChangeSource.FROM_VIEW)
        val before = ticks.size
        runUntil { ticks.size >= before + 4 }
        assertEquals(125, ticks.last().getIntExtra("com.fendebex.pulse.DURATION", -1))

        playAction()
        assertFalse(service.isPlaying)
        assertFalse(MainServiceJniBridge.nativeGetMetronomeState())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stopped = ticks.size
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(stopped, ticks.size)
    }

    @Test
    fun aSessionCountsAsValidOnlyAfterFiveSecondsOfPlay() {
        // a play stopped at once is no practice session; one of more than five seconds is
        playAction()
        playAction()
        assertEquals(0, SharedPreferencesUtils.getInt(app, "metronome_valid_session", 0))
        playAction()
        Thread.sleep(5_500)
        playAction()
        assertEquals(1, SharedPreferencesUtils.getInt(app, "metronome_valid_session", 0))
    }

    @Test
    fun beatPositionRunsThroughTheBarsLastBeat() {
        val ticks = record("com.fendebex.pulse.TICK")
        service.nativeSetRhythm(60f, 2, intArrayOf(0, 1), intArrayOf(1, 1))
        playAction()
        runUntil { 1 in ticks.ints("MEASURE") }
        // in the second (last) beat of 2/4: the position within the bar and the bar fraction the wearable sync sends are in it
        val beatTime = service.onMetronomeBeatTimeRequested()
        val timestamp = service.onMetronomeTimeStampRequested()
        playAction()
        assertTrue("beat time $beatTime", beatTime in 1.0..2.0)
        assertTrue("timestamp $timestamp", timestamp in 0.5f..1f)
    }

    @Test
    fun tapsGiveTheTempoOfTheirMeanIntervalAndAGapStartsAnewSeries() {
        val bpms = record("com.fendebex.pulse.BPM_RECEIVED")
        val t = 5.0e7
        // 600 ms apart: 100 bpm (the repeat changes nothing); after a gap of more than 2 s: 250 then 50 ms, clamped to 400
        for (at in listOf(t, t + 600, t + 1200, t + 4000, t + 4250, t + 4300)) MainServiceJniBridge.nativeTap(at, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(100f, 240f, 400f), bpms.map { it.getFloatExtra("com.fendebex.pulse.BPM_CHANGE", 0f) })
        assertEquals(400f, service.getCurrentRhythm().bpm)
    }

    @Test
    fun countInEndsAfterItsBarsAndBarsCountFromThere() {
        SharedPreferencesUtils.setBoolean(app, "metronome_count_in_enabled", true)
        SharedPreferencesUtils.setInt(app, "metronome_count_in_num_bars", 2)
        service.setCountInNumBars(2)
        service.setCountInEnabled(true)
        service.nativeSetRhythm(240f, 2, intArrayOf(0, 1), intArrayOf(1, 1))
        val events = record("com.fendebex.pulse.BAR_UPDATE", "com.fendebex.pulse.COUNT_IN_PROCESSED")
        playAction()
        runUntil { events.count { it.action == "com.fendebex.pulse.BAR_UPDATE" } >= 3 && !service.isCountInExecuting }
        playAction()

        val seen = events.map { if (it.action == "com.fendebex.pulse.BAR_UPDATE") "bar"
            else "countIn=" + it.getBooleanExtra("com.fendebex.pulse.COUNT_IN_BAR_PROCESSED", false) }
        assertEquals(listOf("bar", "bar", "countIn=true", "bar"), seen.filter { it != "countIn=false" }.take(4))
        assertFalse(service.isCountInExecuting)
    }
}
