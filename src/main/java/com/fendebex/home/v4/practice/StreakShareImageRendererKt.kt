/*
 * Produces the localized streak unit word and the share message text. The unit is chosen by streak
 * type and count, and the message fills that unit and the count into a string template.
 */
@file:JvmName("StreakShareImageRendererKt")

package com.fendebex.home.v4.practice

import android.content.Context

import com.fendebex.commons.R
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

internal fun streakShareUnit(context: Context, streak: PracticeTrackingStreak): String {
    val streakCount = streak.currentStreakCount
    // A null goal defaults to 7 before the type is mapped. Only counts above 1 use plural, so 0
    // and 1 get the singular form.
    return when (streak.getStreakTypeFromInt(streak.streakGoal ?: 7)) {
        PracticeTrackingStreak.StreakType.DAILY ->
            if (streakCount > 1) context.getString(R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL)
            else context.getString(R.string.PRACTICE_STREAK_TYPE_DAILY_SINGULAR)
        PracticeTrackingStreak.StreakType.WEEKLY ->
            if (streakCount > 1) context.getString(R.string.PRACTICE_STREAK_TYPE_WEEKLY_PLURAL)
            else context.getString(R.string.PRACTICE_STREAK_TYPE_WEEKLY_SINGULAR)
    }
}

fun buildPracticeStreakShareMessage(context: Context, streak: PracticeTrackingStreak): String {
    val template = context.getString(R.string.PRACTICE_TRACKING_STREAK_SHARE_TEXT)
    val unit = streakShareUnit(context, streak)
    // These are literal token replacements rather than String.format, and every occurrence of "%d"
    // and "%y" is replaced.
    return template
        .replace("%d", streak.currentStreakCount.toString(), ignoreCase = false)
        .replace("%y", unit, ignoreCase = false)
}
