/*
 * Builds a fixed-shape PracticeStreakSnapshot from a PracticeTrackingStreak: days are padded or
 * cut to seven, a missing goal becomes 7, and today's index is clamped to 0..6.
 */
@file:JvmName("PracticeStreakSnapshotKt")

package com.fendebex.home.v4.model.practice

import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * Converts this [PracticeTrackingStreak] to a [PracticeStreakSnapshot].
 *
 * Always normalises [days] to exactly 7 entries; pads with `false` / trims as needed.
 */
fun PracticeTrackingStreak.toPracticeStreakSnapshot(): PracticeStreakSnapshot {
    val normalizedDays = List(7) { index -> getDays().getOrElse(index) { false } }
    val resolvedGoal = streakGoal ?: 7
    val resolvedTodayIndex = getCurrentDayIndex().coerceIn(0, 6)

    val isWeeklyGoalAchieved = when {
        // Weekly mode only: for example, goal 3 with four practiced days gives true, and a goal of
        // 0 or less still needs one practiced day.
        resolvedGoal < 7 -> normalizedDays.count { it } >= resolvedGoal.coerceAtLeast(1)
        else -> false
    }

    return PracticeStreakSnapshot(
        dayPracticed = normalizedDays,
        todayIndex = resolvedTodayIndex,
        streakGoal = resolvedGoal,
        isPreviousWeekConnected = isPreviousWeekConnected(),
        isWeeklyGoalAchieved = isWeeklyGoalAchieved,
        isPracticeStreakActive = isPracticeStreakActive(),
    )
}
