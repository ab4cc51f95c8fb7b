/*
 * Holds fixed composable lambdas that each render StreakRow with the shared model from
 * getPreviewRowModel() and a StreakRowPreviewSpec. They differ only in the streak count set
 * through copy and in spec options: the StreakRowDebugSamples day set, compactMode, highlightDay,
 * showBadge and showDebugLabel.
 */
@file:Suppress("unused")

package com.fendebex.home.v4.compose.row

import androidx.compose.runtime.Composable
import com.fendebex.home.v4.debug.StreakRowDebugSamples

object ComposableSingletonsStreakRowKt {

    /**
     * Baseline case, with the unmodified preview model and the fresh daily week sample, and all
     * other spec options left at their defaults.
     */
    internal val lambda1729815693: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel(),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.dailyFreshWeek()),
        )
    }

    /**
     * Same as the lambda above, except that it passes compactMode = false explicitly.
     */
    internal val lambda604596280: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel(),
            preview = StreakRowPreviewSpec(
                compactMode = false,
                resourceIds = StreakRowDebugSamples.dailyFreshWeek(),
            ),
        )
    }

    /**
     * Overrides only the streak count on the shared model. This lambda (streak 5) and the later
     * one with streak 8 both use dailyActiveMidWeek, so those two differ only in streak.
     */
    internal val lambda2256749: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 5),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.dailyActiveMidWeek()),
        )
    }

    internal val lambda1065153228: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 14),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.dailyPreviousWeekConnected()),
        )
    }

    /**
     * From here on the weekly-goal samples are paired with smaller streaks of 2 or 3.
     */
    internal val lambda536708303: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 2),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.weeklyGoalInProgress()),
        )
    }

    internal val lambda2013943214: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 3),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.weeklyGoalAchieved()),
        )
    }

    /**
     * highlightDay is set only in this lambda and the next one: 3 here and 4 there, each with its
     * own weekly sample set.
     */
    internal val lambda665471513: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 2),
            preview = StreakRowPreviewSpec(
                resourceIds = StreakRowDebugSamples.weeklyGoalAchievedWithFutureEmptyDays(),
                highlightDay = 3,
            ),
        )
    }

    internal val lambda_457308765: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 2),
            preview = StreakRowPreviewSpec(
                resourceIds = StreakRowDebugSamples.weeklyGoalFourAchievedFriToday(),
                highlightDay = 4,
            ),
        )
    }

    /**
     * This is the only lambda that passes resourceIds as an explicit null, and the only one that
     * turns showBadge off.
     */
    internal val lambda_593466076: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel(),
            preview = StreakRowPreviewSpec(resourceIds = null, showBadge = false),
        )
    }

    internal val lambda1865853020: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel().copy(streak = 8),
            preview = StreakRowPreviewSpec(resourceIds = StreakRowDebugSamples.dailyActiveMidWeek()),
        )
    }

    /**
     * Sets compactMode to true and turns on showDebugLabel, leaving resourceIds at the spec's
     * default rather than choosing a sample.
     */
    internal val lambda1788764880: @Composable () -> Unit = {
        StreakRow(
            model = getPreviewRowModel(),
            preview = StreakRowPreviewSpec(
                compactMode = true,
                showDebugLabel = true,
            ),
        )
    }
}
