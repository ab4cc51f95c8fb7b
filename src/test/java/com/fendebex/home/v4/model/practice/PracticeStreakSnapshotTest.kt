package com.fendebex.home.v4.model.practice

import android.app.Application
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.ui.custom.streaks_progress.utils.PracticeStreakHandler
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The streak card needs no app: a plain Application stands in for the manifest's (not built yet). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PracticeStreakSnapshotTest {

    /** Home, discover and app.discover each hold a PracticeTrackingStreak for one Parse class: let the next test register its own. */

    @After

    fun unregister() {

        ParseObject::class.java.getDeclaredMethod("unregisterSubclass", Class::class.java)

            .apply { isAccessible = true }.invoke(null, PracticeTrackingStreak::class.java)

    }


    @Before
    fun register() {
        ParseObject.registerSubclass(PracticeTrackingStreak::class.java)
        PracticeTrackingStreak.lastEndedPracticeSessionDate = null
    }

    private fun streak(goal: Int, days: Int, weeks: Int, practiced: List<Boolean>, today: Int) =
        PracticeTrackingStreak().apply {
            streakGoal = goal
            streakDays = days
            streakWeeks = weeks
            weeklyOverview = mapOf("days" to practiced)
            todayIndex = today
        }

    @Test
    fun theHomeStreakCardShowsTheWeekGoalAndStreakStateOfTheStoredStreak() {
        // weekly goal of 3: three practiced days reach it, the week is padded to seven days and a
        // running weekly count makes the streak active
        val reached = streak(goal = 3, days = 0, weeks = 2, practiced = listOf(true, false, true, true, false), today = 4)
            .toPracticeStreakSnapshot()
        assertEquals(listOf(true, false, true, true, false, false, false), reached.dayPracticed)
        assertEquals(4, reached.todayIndex)
        assertFalse(reached.isDailyMode)
        assertTrue(reached.isWeeklyGoalAchieved)
        assertTrue(reached.isPracticeStreakActive)

        // two of three days: not reached; a weekly streak counts weeks, so days alone keep it inactive
        val short = streak(goal = 3, days = 5, weeks = 0, practiced = listOf(true, true), today = 1)
            .toPracticeStreakSnapshot()
        assertFalse(short.isWeeklyGoalAchieved)
        assertFalse(short.isPracticeStreakActive)

        // a goal of 7 is a daily streak: never a weekly goal, active on its day count
        val daily = streak(goal = 7, days = 1, weeks = 0, practiced = List(7) { true }, today = 2)
            .toPracticeStreakSnapshot()
        assertTrue(daily.isDailyMode)
        assertFalse(daily.isWeeklyGoalAchieved)
        assertTrue(daily.isPracticeStreakActive)
    }

    @Test
    fun theStreakFlameIsLitOnlyOnceTheDailyStreakIsPracticedToday() {
        val context = RuntimeEnvironment.getApplication()
        val practicedToday = listOf(false, false, true, false, false, false, false)
        val lit = PracticeStreakHandler.shared.getStreakHandler(context, streak(7, 1, 0, practicedToday, today = 2))
        assertTrue(lit.isFlameActive)
        assertTrue(lit.homeTitle.isNotEmpty())
        val out = PracticeStreakHandler.shared.getStreakHandler(context, streak(7, 1, 0, practicedToday, today = 3))
        assertFalse(out.isFlameActive)
    }
}
