/*
 * Builds sample PracticeTrackingStreak objects for debug previews, one factory per streak state.
 * Each factory sets the goal and the day or week counts, then builds a weekly overview map through
 * streakPreviewWeeklyOverview. It stores that same map both in the weeklyOverview property and
 * under the "weeklyOverview" key via put. Both timestamps are set to the current time when the
 * sample is created. Daily samples use a goal of 7 with zero weeks, while weekly samples use goals
 * of 3 or 4, zero days and a positive week count.
 */
package com.fendebex.home.v4.debug

import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import java.util.Date

/**
 * Sample practice streaks for debug previews of the streak row.
 */
object StreakRowDebugSamples {

    /**
     * missingDays defaults to seven minus the number of practiced entries, which assumes a
     * seven-entry week; for example [true, false, true, true, false, false, false] gives 7 - 3 =
     * 4. The weekly-goal samples pass it explicitly instead.
     */
    fun streakPreviewWeeklyOverview(
        days: List<Boolean>,
        isPreviousWeekConnected: Boolean = false,
        weeklyGoalAchieved: Boolean = false,
        missingDays: Int = 7 - days.count { it },
    ): HashMap<String, Any> {
        // days is copied into a new ArrayList, so the map does not share the caller's list.
        return hashMapOf(
            "days" to ArrayList(days),
            "isPreviousWeekConnected" to isPreviousWeekConnected,
            "weeklyGoalAchieved" to weeklyGoalAchieved,
            "missingDays" to missingDays,
        )
    }

    fun dailyFreshWeek(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 7
        streakDays = 0
        val fresh = listOf(false, false, false, false, false, false, false)
        streakWeeks = 0
        // There are no practiced days, so missingDays defaults to 7.
        val overview = streakPreviewWeeklyOverview(fresh)
        weeklyOverview = overview
        put("weeklyOverview", overview)
        // Date() takes the current time, so both timestamps match the moment the sample is
        // created.
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun dailyActiveMidWeek(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 7
        streakDays = 5
        val week = listOf(true, false, true, true, false, false, false)
        streakWeeks = 0
        longestDailyStreak = 12
        val overview = streakPreviewWeeklyOverview(week)
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun dailyPreviousWeekConnected(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 7
        streakDays = 14
        val dots = listOf(true, true, false, false, false, false, false)
        streakWeeks = 0
        // Two practiced days give a default missingDays of 5.
        val overview = streakPreviewWeeklyOverview(dots, isPreviousWeekConnected = true)
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun dailyFullWeekAllPracticed(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 7
        streakDays = 12
        val all = listOf(true, true, true, true, true, true, true)
        streakWeeks = 0
        longestDailyStreak = 12
        // All seven days are practiced, so missingDays defaults to 0.
        val overview = streakPreviewWeeklyOverview(all)
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun weeklyGoalInProgress(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 4
        val dots = listOf(true, false, true, false, false, false, false)
        streakDays = 0
        streakWeeks = 2
        // Two of the four goal days are done, so missingDays is 4 - 2 = 2 rather than the default
        // 5.
        val overview = streakPreviewWeeklyOverview(
            dots,
            missingDays = 2,
        )
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun weeklyGoalAchieved(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 4
        val dots = listOf(true, true, true, true, false, false, false)
        streakDays = 0
        streakWeeks = 3
        val overview = streakPreviewWeeklyOverview(
            dots,
            weeklyGoalAchieved = true,
            missingDays = 0,
        )
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun weeklyGoalAchievedWithFutureEmptyDays(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 3
        val dots = listOf(true, true, true, false, false, false, false)
        streakDays = 0
        streakWeeks = 2
        // Goal 3 is met by the first three entries, and missingDays 0 overrides the default of 4
        // that the four empty entries would give.
        val overview = streakPreviewWeeklyOverview(
            dots,
            weeklyGoalAchieved = true,
            missingDays = 0,
        )
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }

    fun weeklyGoalFourAchievedFriToday(): PracticeTrackingStreak = PracticeTrackingStreak().apply {
        streakGoal = 4
        val dots = listOf(true, true, false, true, true, false, false)
        streakDays = 0
        streakWeeks = 2
        // Four entries are practiced with a gap at index 2, which meets goal 4, so missingDays is
        // 0.
        val overview = streakPreviewWeeklyOverview(
            dots,
            weeklyGoalAchieved = true,
            missingDays = 0,
        )
        weeklyOverview = overview
        put("weeklyOverview", overview)
        weeklyOverviewUpdatedAt = Date()
        leastStreakExtendedAt = Date()
    }
}
