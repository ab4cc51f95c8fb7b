package com.fendebex.discover.ui.custom.streaks_progress.utils

import android.app.Application
import com.fendebex.commons.R
import com.fendebex.discover.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.parse.ParseObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The streak texts need no app: a plain Application stands in for the manifest's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PracticeStreakHandlerTest {

    /** Home, discover and app.discover each hold a PracticeTrackingStreak for one Parse class: let the next test register its own. */
    @After
    fun unregister() {
        ParseObject::class.java.getDeclaredMethod("unregisterSubclass", Class::class.java)
            .apply { isAccessible = true }.invoke(null, PracticeTrackingStreak::class.java)
    }

    private fun streak(goal: Int, days: Int, weeks: Int, practiced: Boolean, goalAchieved: Boolean) =
        PracticeTrackingStreak().apply {
            streakGoal = goal
            streakDays = days
            streakWeeks = weeks
            weeklyOverview = mapOf("days" to List(7) { practiced }, "weeklyGoalAchieved" to goalAchieved)
        }

    @Test
    fun aGoalOfSevenDaysIsADailyStreakAndItsFirstDayLightsTheFlame() {
        ParseObject.registerSubclass(PracticeTrackingStreak::class.java)
        val context = RuntimeEnvironment.getApplication()
        PracticeTrackingStreak.lastEndedPracticeSessionDate = null
        val handler = PracticeStreakHandler.shared

        // day one of a daily streak, practiced today: the streak has just started
        handler.getStreakHandler(context, streak(goal = 7, days = 1, weeks = 0, practiced = true, goalAchieved = false))
        assertEquals(context.getString(R.string.PRACTICE_TRACKING_STREAK_STARTED), handler.homeTitle)
        assertTrue(handler.isFlameActive)

        // a running daily streak not yet practiced today: the reminder, with the flame out; the weekly
        // counts play no part in a daily streak
        handler.getStreakHandler(context, streak(goal = 7, days = 3, weeks = 5, practiced = false, goalAchieved = true))
        assertEquals(
            context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY).replace("%d", "3"),
            handler.homeTitle
        )
        assertEquals(context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_SUBTITLE), handler.homeSubtitle)
        assertFalse(handler.isFlameActive)

        // any other goal is weekly: three weeks with this week's goal met
        handler.getStreakHandler(context, streak(goal = 3, days = 9, weeks = 3, practiced = true, goalAchieved = true))
        assertEquals(
            context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY).replace("%d", "3"),
            handler.homeTitle
        )
        assertTrue(handler.isFlameActive)
    }

    @Test
    fun aStoredWeekWithoutItsDaysReadsAsNotPracticedToday() {
        ParseObject.registerSubclass(PracticeTrackingStreak::class.java)
        val context = RuntimeEnvironment.getApplication()
        PracticeTrackingStreak.lastEndedPracticeSessionDate = null
        val handler = PracticeStreakHandler.shared

        // a running daily streak whose stored week holds no days yet: today is not practiced, so
        // the reminder shows
        val streak = streak(goal = 7, days = 3, weeks = 0, practiced = false, goalAchieved = false)
            .apply { weeklyOverview = mapOf("days" to emptyList<Boolean>()) }
        handler.getStreakHandler(context, streak)
        assertEquals(
            context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY).replace("%d", "3"),
            handler.homeTitle
        )
        assertFalse(handler.isFlameActive)
    }
}
