package com.fendebex.home.v4.model.practice

/**
 * Plain-data representation of a practice streak.
 *
 * [dayPracticed] always contains exactly 7 entries, independent of [streakGoal].
 * Use [streakGoal] to decide how those entries should be interpreted:
 *  - streakGoal < 7  → weekly tracking mode
 *  - streakGoal >= 7 → daily tracking mode
 */
data class PracticeStreakSnapshot(
    /** Practiced days for the current week; always 7 entries. */
    val dayPracticed: List<Boolean>,

    /** 0-based index of today in [dayPracticed]. */
    val todayIndex: Int,

    /** Active streak goal / sessions per week. */
    val streakGoal: Int,

    /** True when the previous week is connected to the current week. */
    val isPreviousWeekConnected: Boolean,

    /** True when the weekly goal has been achieved. */
    val isWeeklyGoalAchieved: Boolean,

    /** True when the current practice streak is still active. */
    val isPracticeStreakActive: Boolean,
) {
    /** True when daily tracking mode should be used (streak goal >= 7). */
    val isDailyMode: Boolean get() = streakGoal >= 7

    /**
     * The placeholder uses goal 7, so isDailyMode is true, and isWeeklyGoalAchieved stays false,
     * which is what toPracticeStreakSnapshot also yields for any goal of 7 or more. Only
     * todayIndex 0 is assumed, so it may differ from the real day.
     */
    companion object {
        /** Placeholder for the initial loading state (7 unchecked days, daily mode). */
        fun placeholder() = PracticeStreakSnapshot(
            dayPracticed = List(7) { false },
            todayIndex = 0,
            streakGoal = 7,
            isPreviousWeekConnected = false,
            isWeeklyGoalAchieved = false,
            isPracticeStreakActive = false,
        )
    }
}
