/*
 * Runs TrackingManager's practice-session flow end to end under Robolectric, with a signed-up
 * Parse user in each test. Sessions are started with the tracking screen's button and then ended,
 * paused or deleted, or else saved straight to the server. Each test polls with until until one of
 * several places reaches the expected state: local storage, the static TrackingSession and
 * PracticeTrackingStreak models, or the Compose texts of the list and calendar screens. Several
 * tests drain the main looper at their end so work the screens posted still runs within the test.
 * The private helpers save a two-month set of sessions, page the session list and run one
 * start-pause-end cycle.
 */
package com.fendebex.pulse.ui.tracking.util

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoPractice
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.practice.PracticeStreakCloudResumePolicy
import com.fendebex.pulse.ComposeScreen
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn.signUp
import com.fendebex.pulse.ParseStandIn.until
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.instruments.fragment.InstrumentFirstTimeFragment
import com.fendebex.pulse.ui.instruments.fragment.SelectInstrumentFragment
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.TrackingSession
import com.fendebex.pulse.ui.tracking.ui.activity.AllPracticeSessionsActivity
import com.fendebex.pulse.ui.tracking.ui.activity.EndPracticeSessionActivity
import com.fendebex.pulse.ui.tracking.ui.activity.EnhancedLevelUpHelper
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingActivity
import com.fendebex.pulse.ui.tracking.ui.activity.TrackingCalendarActivity
import com.fendebex.pulse.ui.tracking.ui.activity.buildCalendarScreenData
import com.fendebex.pulse.ui.tracking.ui.fragment.FirstStepOnTrackingFragment
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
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
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone

/** A practice session started on the tracking screen and ended through TrackingManager shows in the calendar's data. In a
 *  sandbox of its own, as a fresh app process: after the shared sandbox's earlier app starts its user's streak read 0. */
@Config(instrumentedPackages = ["com.fendebex.pulse.ui.tracking"])
@RunWith(RobolectricTestRunner::class)
class TrackingManagerTest {

    @Test
    fun aTrackedAndEndedSessionShowsInTheCalendarData() {
        val app = RuntimeEnvironment.getApplication()
        signUp()
        val screen = Robolectric.buildActivity(TrackingActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_tracking_start_pause).performClick()
        // Waits for both the model's object id, which the next line reads, and the local tracking
        // flag.
        until("session started") { TrackingSession.practiceSessionModel?.objectId != null && TrackingManager.getLocalTrackingSessionStatus(app) }
        // Kept before ending so the saved file can be compared with exactly this session.
        val id = TrackingSession.practiceSessionModel!!.objectId

        var ended = false
        // The callback alone is not the end: the wait below also needs the session file to hold an
        // entry.
        TrackingManager.endSession(app) { ended = true }
        until("session ended") { ended && PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(app)?.isNotEmpty() == true }

        assertEquals(listOf(id), PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(app)!!.map { it.objectId })
        until("tracking off") { !TrackingManager.getLocalTrackingSessionStatus(app) }
        // Fails only if tracking still runs and the model has no end date, so a model that stays
        // set but is ended passes.
        assertFalse(TrackingManager.isTrackingGoingOn(app) && TrackingSession.practiceSessionModel?.endDate == null)

        // the day practiced counts as a one-day streak (the first refresh makes the user's streak row)
        repeat(2) {
            // Each round waits for its own callback before the next starts, so the two fetches
            // never overlap.
            var done = false
            TrackingManager.fetchPracticeStreakObject { done = true }
            until("streak") { done }
        }
        // One practised day gives a streak of 1, read from the static model the fetch fills.
        assertEquals(1, PracticeTrackingStreak.streakUserObject?.streakDays)
    }

    @Test
    fun aSessionTheWearableEndsWithoutAnInstrumentIsEndedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        signUp()
        val screen = Robolectric.buildActivity(TrackingActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btn_tracking_start_pause).performClick()
        until("session started") { TrackingSession.practiceSessionModel?.objectId != null && TrackingManager.getLocalTrackingSessionStatus(app) }
        val id = TrackingSession.practiceSessionModel!!.objectId
        // the wearable counts in local time, seconds; no instrument was chosen on it
        val now = ((System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000).toInt()
        // The session covers the last 60 wearable seconds and ends now; no instrument field is set
        // on it.
        TrackingManager.practiceTrackingReceivedEndSession(screen, ProtoPractice.Session(start_date = now - 60, end_date = now))
        until("session ended and saved") {
            // Needs tracking off and the file to hold exactly one entry, this session's id.
            !TrackingManager.getLocalTrackingSessionStatus(app) && PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(app)?.map { it.objectId } == listOf(id)
        }
    }

    @Test
    fun twoSavedSessionsAreListedAndOnTheCalendarAndADeletedOneIsNot() {
        val app = RuntimeEnvironment.getApplication()
        signUp()
        // Two full cycles whose sessions must stay; the third, run next, is the one the assertions
        // below expect deleteSession to remove.
        val kept = List(2) { practise(app) }
        practise(app)
        var deleted = false
        TrackingManager.deleteSession(app) { deleted = true } // the recap's delete
        until("session deleted") { deleted }

        val list = Robolectric.buildActivity(AllPracticeSessionsActivity::class.java).setup().get()
        // No instrument is chosen, so every listed row shows this text; counting it counts the
        // listed sessions, 2 after the delete.
        val row = app.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_INSTRUMENT_UNKNOWN) // each row's instrument
        until("the sessions listed") { ComposeScreen.texts(list).count { it == row } == 2 }
        until("the calendar's data") { PracticeTrackingLocalStorage.loadPracticeSessionsFromFile(app)?.map { it.objectId }?.toSet() == kept.toSet() }
        // Runs the work the list screen posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sessionsSavedOnTheServerShowOnTheCalendarOnceTheAppStartsAfterALogIn() {
        signUp() // no sessions stored on this device, as on a new install
        // Three sessions started 2, 3 and 4 minutes ago, each lasting 30 s, so none overlap.
        val sessions = List(3) { i ->
            PracticeTrackingSession().apply {
                startDate = Date(System.currentTimeMillis() - (i + 2) * 60_000L)
                updateStartLocalDate()
                user = ParseUser.getCurrentUser()
                endDate = Date(startDate.time + 30_000L)
            }
        }
        // Saved only on the server; the device learns of them only through the main screen's
        // start.
        ParseObject.saveAll(sessions)
        var deleted = false
        // The overload taking a session removes the oldest, index 2, so the calendar must show
        // just the first two.
        TrackingManager.deleteSession(sessions[2], { deleted = true }) // the session list's delete
        until("session deleted") { deleted }

        // Starting the main screen is what brings the server's sessions; the calendar is built
        // only after it.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val calendar = Robolectric.buildActivity(TrackingCalendarActivity::class.java).setup().get()
        val kept = sessions.take(2).map { it.objectId }.toSet()
        // Flattens the calendar's per-date groups into ids, so how sessions are grouped by day
        // does not affect the comparison.
        until("the calendar's sessions") { buildCalendarScreenData(calendar).sessionsByDate.values.flatten().map { it.objectId }.toSet() == kept }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAppsStartBringsTheStreakAndTheLastEndedSessionOfASignedInUser() {
        signUp()
        val session = PracticeTrackingSession().apply {
            startDate = Date(System.currentTimeMillis() - 120_000L)
            updateStartLocalDate()
            user = ParseUser.getCurrentUser()
            endDate = Date(startDate.time + 30_000L)
        }
        // The session and a default streak row are saved in one call.
        ParseObject.saveAll(listOf(session, TrackingManager.createDefaultStreakObject())) // the user's streak row
        // Clearing both statics leaves the main screen's start as the only thing that can fill
        // them again.
        PracticeTrackingStreak.streakUserObject = null // as in a new process
        TrackingSession.practiceSessionModel = null

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A streak of 1 comes from the session saved two minutes back.
        until("the streak the home row shows") { PracticeTrackingStreak.streakUserObject?.streakDays == 1 }
        until("the ended session as the model") { TrackingSession.practiceSessionModel?.objectId == session.objectId }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPendingStreakSyncIsFetchedWhenTheMainScreenComesBack() {
        val app = RuntimeEnvironment.getApplication()
        signUp() // no streak row yet: the start's fetch makes it
        PracticeTrackingStreak.streakUserObject = null // as in a new process
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The read defaults to true, so the wait ends only once the start's fetch has written
        // false.
        until("the start's streak") { !SharedPreferencesUtils.getBoolean(app, "streak_cloud_needs_sync", true) }
        ParseObject.saveAll(listOf(PracticeTrackingSession().apply { // practised today: the server's streak is now a day
            startDate = Date(System.currentTimeMillis() - 120_000L)
            updateStartLocalDate()
            user = ParseUser.getCurrentUser()
            endDate = Date(startDate.time + 30_000L)
        }))
        // The mark is set again after the start cleared it; the resume below has to act on it.
        PracticeStreakCloudResumePolicy.markStreakNeedsCloudSync(app) // as after a failed save

        // Replays the main screen's pause and resume without recreating it.
        main.pause().resume()
        until("the server's streak fetched, the mark cleared") {
            PracticeTrackingStreak.streakUserObject?.streakDays == 1 && !SharedPreferencesUtils.getBoolean(app, "streak_cloud_needs_sync", true)
        }
        // A count of exactly one means the resume's fetch updated the row the start made instead
        // of adding a second one.
        assertEquals(1, ParseQuery.getQuery(PracticeTrackingStreak::class.java).whereEqualTo("user", ParseUser.getCurrentUser()).count())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theTrackingScreensInstrumentRowTakesATapAndOpensTheInstrumentChoice() {
        signUp()
        val screen = Robolectric.buildActivity(TrackingActivity::class.java).setup().get() // as the session list's start does
        val row = screen.findViewById<View>(R.id.ll_my_instruments) // it was 0dp tall
        Finger.tap(row)
        // Advances the looper a second so work posted by the tap runs before fm_full is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val opened = screen.supportFragmentManager.findFragmentById(R.id.fm_full) // a first-timer with no instruments sees its intro first
        // Either fragment passes, since which one opens depends on whether the user has
        // instruments.
        assertTrue("$opened", opened is SelectInstrumentFragment || opened is InstrumentFirstTimeFragment)
        // it covers the first-step intro beneath it in fm_full: a tap on the intro's next lands on it, not through it
        Finger.tap(screen.supportFragmentManager.fragments.first { it is FirstStepOnTrackingFragment }.requireView().findViewById(R.id.btn_next))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The fragment in fm_full must be unchanged after the tap on the intro's button.
        assertEquals(opened, screen.supportFragmentManager.findFragmentById(R.id.fm_full))
    }

    @Test
    fun aSessionDeletedFromTheListIsNotFollowedByRepeatsOnTheNextPage() {
        signUp()
        // 23 sessions: the later month has 20, one of them too short to list, so its header reads
        // 19.
        val sessions = sessionsOverTwoMonths()
        val list = Robolectric.buildActivity(AllPracticeSessionsActivity::class.java).setup().get()
        until("the first page") { ComposeScreen.texts(list).contains("19 sessions") } // the 2 s one is not listed

        // the swipe's delete, confirmed in its dialog
        AllPracticeSessionsActivity::class.java.getDeclaredMethod("deletePracticeSession", PracticeTrackingSession::class.java)
            .apply { isAccessible = true }.invoke(list, sessions[0])
        // The header falling from 19 to 18 shows the delete reached the list.
        until("the session deleted") { ComposeScreen.texts(list).contains("18 sessions") }

        // Paging to the earlier month and back must not bring the deleted session back into the
        // later month's count.
        val counts = sessionCountsAfterTheNextPage(list)
        shadowOf(Looper.getMainLooper()).idle()
        // The first " sessions" text is the later month's header, as the list shows it first.
        assertEquals("18 sessions", counts.first())
    }

    @Test
    fun aSessionDeletedOnItsDetailScreenIsNotFollowedByRepeatsOnTheNextPage() {
        val app = RuntimeEnvironment.getApplication()
        signUp()
        val sessions = sessionsOverTwoMonths()
        val list = Robolectric.buildActivity(AllPracticeSessionsActivity::class.java).setup().get()
        until("the first page") { ComposeScreen.texts(list).contains("19 sessions") }

        ComposeScreen.click(list, app.getString(com.fendebex.commons.R.string.PRACTICE_TRACKING_INSTRUMENT_UNKNOWN)) // the newest row
        // The detail screen was started for a result; its intent carries the clicked session's id.
        val detail = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(sessions[0].objectId, detail.getStringExtra("tracking_session_id"))
        // its delete, confirmed: the list deletes it once its snackbar goes without an undo
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, Intent().putExtra("extra_pending_delete_session_id", sessions[0].objectId))
        // Sending RESULT_OK with the pending-delete id back to the list makes it drop that session
        // from its count.
        until("the session taken off the list") { ComposeScreen.texts(list).contains("18 sessions") }

        val counts = sessionCountsAfterTheNextPage(list)
        shadowOf(Looper.getMainLooper()).idle()
        // As in the swipe case, the later month's header must still read 18 after paging.
        assertEquals("18 sessions", counts.first())
    }

    @Test
    fun theLevelUpOfferAnsweredAfterARotationLeavesNoBlankOfferOpen() {
        val app = RuntimeEnvironment.getApplication()
        signUp()
        // Starts a session from a fresh tracking screen whose reference is not kept.
        Robolectric.buildActivity(TrackingActivity::class.java).setup().get().findViewById<Button>(R.id.btn_tracking_start_pause).performClick()
        until("session started") { TrackingSession.practiceSessionModel?.objectId != null && TrackingManager.getLocalTrackingSessionStatus(app) }
        TrackingManager.setPause(app, true) // an event: the end screen offers the level-up
        val end = Robolectric.buildActivity(EndPracticeSessionActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Destroys and rebuilds the activity, as a rotation does, while the level-up dialog
        // fragment is showing.
        end.recreate() // rotated with the offer open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A lambda, so each call reads the fragments of the current instance; recreate swaps the
        // activity behind end.get().
        val offers = { end.get().supportFragmentManager.fragments.filterIsInstance<EnhancedLevelUpHelper.LevelUpDialog>() }
        (offers().last().requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dialog's dismissal and the fragment removal it posts finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The offer is counted as shown once, although the screen was rebuilt with it open.
        assertEquals(1, PracticeSessionsDataUtil.getCountOfLevelUpDialogShows(app))
        // No LevelUpDialog stays attached after the answer, including one restored by the
        // recreation.
        assertEquals(emptyList<Any>(), offers())
    }

    /** 20 sessions of a minute in March 2024 (the second newest lasts 2 s, too short to list) and 3 in February: a page of 20 and a bit. */
    private fun sessionsOverTwoMonths(): List<PracticeTrackingSession> {
        val sessions = List(23) { i ->
            PracticeTrackingSession().apply {
                // Session i starts 10·i minutes before the same evening hour; indexes 0 to 19 fall
                // in the later month and 20 to 22 in the earlier one. For example, i = 19 starts
                // 190 minutes before i = 0.
                val start = LocalDateTime.of(2024, if (i < 20) 3 else 2, 15, 20, 0).minusMinutes(i * 10L)
                // Converted through the system zone, so the local times land on the intended days
                // whatever zone the test runs in.
                startDate = Date.from(start.atZone(ZoneId.systemDefault()).toInstant())
                updateStartLocalDate()
                user = ParseUser.getCurrentUser()
                // Every session except index 1 lasts 60 s.
                endDate = Date(startDate.time + if (i == 1) 2_000L else 60_000L)
            }
        }
        // Saved only on the server; the list screen loads them from there page by page.
        ParseObject.saveAll(sessions)
        return sessions
    }

    /** Scrolls the session list to its end until February's page shows, then back to its top; returns the months' session counts. */
    private fun sessionCountsAfterTheNextPage(list: Activity): List<String> {
        // Uses the first node offering ScrollBy, the list, and scrolls it vertically by the given
        // amount.
        val scroll = { by: Float ->
            ComposeScreen.nodes(list.window.decorView).first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, by)
        }
        // A huge offset goes as far as the list allows; scrolling again on each poll also reaches
        // rows of a page loaded after the first scroll.
        until("the next page") { scroll(100_000f); ComposeScreen.texts(list).contains("Feb 2024") }
        until("the list's top") { scroll(-100_000f); ComposeScreen.texts(list).contains("Mar 2024") }
        // Keeps only texts ending in " sessions", the month headers' counts, in the order the
        // screen gives them.
        return ComposeScreen.texts(list).filter { it.endsWith(" sessions") }
    }

    /** Starts a session on the tracking screen, pauses it (an event the list shows it for) and ends it; returns its id. */
    private fun practise(app: Application): String {
        Robolectric.buildActivity(TrackingActivity::class.java).setup().get().findViewById<Button>(R.id.btn_tracking_start_pause).performClick()
        until("session started") { TrackingSession.practiceSessionModel?.objectId != null && TrackingManager.getLocalTrackingSessionStatus(app) }
        TrackingManager.setPause(app, true)
        var ended = false
        TrackingManager.endSession(app) { ended = true }
        // Ended means the callback ran and the local tracking flag is off.
        until("session ended") { ended && !TrackingManager.getLocalTrackingSessionStatus(app) }
        // The model still holds the ended session, so its id is the one just practised.
        return TrackingSession.practiceSessionModel!!.objectId
    }
}
