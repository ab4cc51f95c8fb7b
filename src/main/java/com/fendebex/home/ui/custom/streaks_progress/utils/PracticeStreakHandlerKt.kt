/*
 * Builds the text shown for a practice-tracking streak in each weekly or daily state. Every
 * function is an extension on PracticeStreakHandler. It reads string resources through the
 * receiver's context and puts a number from the given PracticeTrackingStreak into them. It then
 * returns a new PracticeStreakHandler, and only reads from the receiver. The caller picks the
 * function that matches the streak's cadence and state, since nothing here chooses between them.
 * Some functions pass only a title and subtitle, leaving the other fields to the constructor's
 * defaults, while others also fill widget, collapsed and dashboard texts.
 */
package com.fendebex.home.ui.custom.streaks_progress.utils

import com.fendebex.commons.R
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * Weekly goal already met: the title is the weekly-active text with currentStreakCount in place of
 * "%d", and the subtitle is the receiver's streakCongratulation. shouldNavigateToDescription is
 * set to true. For example, a count of 4 puts "4" wherever "%d" stood.
 */
fun PracticeStreakHandler.getWeeklyActivePracticedGoalAchievedTitle(streak: PracticeTrackingStreak): PracticeStreakHandler =
    PracticeStreakHandler(
        title = context.resources.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY)
            .replace("%d", streak.currentStreakCount.toString()),
        subTitle = streakCongratulation,
        shouldNavigateToDescription = true
    )

fun PracticeStreakHandler.getWeeklyActivePracticedGoalNoneAchievedTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    // replace swaps every literal "%d" rather than formatting the string. A resource with two "%d"
    // gets the count in both, and any other format token is left as written.
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    // The subtitle and widget subtitle carry daysRemainingToAchieveGoal, while the title and
    // weeklyActive carry currentStreakCount. A streak with count 3 and 2 days remaining yields "3"
    // in both titles and "2" in both subtitles.
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_REMAINING_THIS_WEEK_SUBTITLE)
        .replace("%d", streak.daysRemainingToAchieveGoal.toString())
    val widgetSubTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_WEEK_SUBTITLE_WIDGET)
        .replace("%d", streak.daysRemainingToAchieveGoal.toString())
    val weeklyActive = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    // Taken without substitution, so any placeholder in this resource stays literal.
    val active = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_SUBTITLE)
    // The bare "" values are positional and fill the third and sixth constructor parameters, and
    // weeklyActive fills the fifth. Kotlin accepts this only because the named arguments around
    // them sit in their own positions, so reordering the constructor's parameters would shift
    // these values.
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = widgetSubTitle,
        weeklyActive,
        "",
        collapsedTitle = weeklyActive,
        collapsedSubTitle = active,
        dashBoardTitle = weeklyActive
    )
}

/**
 * Weekly state with no active streak: it needs no streak data, so it takes no argument and returns
 * only the not-started title and subtitle.
 */
fun PracticeStreakHandler.getWeeklyNoneActiveTitle(): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED)
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE)
    val noPracticeDoneTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle
    )
}

/**
 * Shows the same not-started title, but the subtitle reports how many days are left to reach the
 * goal.
 */
fun PracticeStreakHandler.getWeeklyNoneActiveMoreDaysRemainingToAchieveGoalTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED)
    val noPracticeDoneTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    // For example, 3 days remaining puts "3" in place of "%d", and zero is written as "0".
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_WEEK_SUBTITLE)
        .replace("%d", streak.daysRemainingToAchieveGoal.toString())
    val widgetSubTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_WEEK_SUBTITLE_WIDGET)
        .replace("%d", streak.daysRemainingToAchieveGoal.toString())
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle
    )
}

/**
 * Goal one day away: a fixed about-to-complete title and almost-complete subtitle, with no counts
 * substituted, so the streak's values do not change the result.
 */
fun PracticeStreakHandler.getWeeklyNoneActiveDayRemainingToAchieveGoalTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_ABOUT_TO_COMPLETE)
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_ALMOST_COMPLETE_SUBTITLE)
    val almostCompleteWidget = context.getString(R.string.PRACTICE_TRACKING_STREAK_ALMOST_COMPLETE_SUBTITLE_WIDGET)
    val aboutToCompleteWidget = context.getString(R.string.PRACTICE_TRACKING_STREAK_ABOUT_TO_COMPLETE_WIDGET)
    val noPracticeDoneTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle
    )
}

/**
 * Week can no longer reach the goal: the title and subtitle say so, and the no-practice title is
 * reused for both collapsedTitle and dashBoardTitle.
 */
fun PracticeStreakHandler.getWeeklyNoneActiveCanNoneFurtherTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_WEEK_TITLE)
    // Any "%d" here becomes daysRemainingToAchieveGoal.
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_THIS_WEEK_SUBTITLE)
        .replace("%d", streak.daysRemainingToAchieveGoal.toString())
    val cannotPracticeThisWeekWidget =
        context.getString(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_THIS_WEEK_SUBTITLE_WIDGET)
    val noPracticeDoneTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    // The positional "" values fill the third, fifth and sixth parameters. The widget subtitle
    // text is shared with collapsedSubTitle, so both always show the same wording.
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = cannotPracticeThisWeekWidget,
        "",
        "",
        collapsedTitle = noPracticeDoneTitle,
        collapsedSubTitle = cannotPracticeThisWeekWidget,
        dashBoardTitle = noPracticeDoneTitle
    )
}

/**
 * Weekly last chance: the title carries currentStreakCount, and the returned handler is built from
 * just the title and subtitle, with the rest left to constructor defaults.
 */
fun PracticeStreakHandler.getWeeklyLastChanceToPracticedTodayTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    val weeklyActive = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_THIS_WEEK_SUBTITLE)
        .replace("%d", streak.currentStreakCount.toString())
    val lastChanceWidget =
        context.getString(R.string.PRACTICE_TRACKING_STREAK_REMAINING_DAILY_LAST_CHANCE_SUBTITLE_WIDGET)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle
    )
}

/**
 * Weekly streak just started: a fixed started title, the congratulation subtitle, and the
 * navigation flag set. No count appears in the returned text.
 */
fun PracticeStreakHandler.getWeeklyStreakStartedTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_STARTED)
    val subTitle = streakCongratulation
    val weeklyActive = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        shouldNavigateToDescription = true
    )
}

/**
 * Weekly longest-streak case: the title shows currentStreakCount, the subtitle is the
 * longest-practice text, and navigation to the description is enabled.
 */
fun PracticeStreakHandler.getWeeklyLongestStreakTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY)
        .replace("%d", streak.currentStreakCount.toString())
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_SUBTITLE)
    val longestPracticeWidgetSubtitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_SUBTITLE)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        shouldNavigateToDescription = true
    )
}

/**
 * Daily counterpart of the weekly not-started case. Every field it passes beyond the title and
 * subtitle is an explicit empty string rather than a constructor default.
 */
fun PracticeStreakHandler.getDailyNoneActiveTitle(): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED)
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE)
    val noPracticeDoneTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    // The "" values in the third and fifth positions are positional, and the rest are named.
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = "",
        "",
        collapsedTitle = "",
        collapsedSubTitle = "",
        dashBoardTitle = ""
    )
}

/**
 * Daily streak running but not practiced today: the title holds currentStreakCount, the subtitle
 * is the fixed active text, and all other passed fields are empty strings.
 */
fun PracticeStreakHandler.getDailyActiveNonePracticedTodayTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_SUBTITLE)
    val activeDaily = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = "",
        "",
        collapsedTitle = "",
        collapsedSubTitle = "",
        dashBoardTitle = ""
    )
}

/**
 * Daily last chance: the same shape as the not-practiced-today case, but with the last-chance
 * subtitle. For example, a count of 7 puts "7" into the title.
 */
fun PracticeStreakHandler.getDailyLastChanceToPracticedTodayTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    val activeDaily = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_REMAINING_DAILY_LAST_CHANCE_SUBTITLE)
    val lastChanceWidget =
        context.getString(R.string.PRACTICE_TRACKING_STREAK_REMAINING_DAILY_LAST_CHANCE_SUBTITLE_WIDGET)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = "",
        "",
        collapsedTitle = "",
        collapsedSubTitle = "",
        dashBoardTitle = ""
    )
}

/**
 * Daily goal met today: mirrors the weekly achieved case using the daily-active text. A count of 1
 * gives that text with "1" for "%d", plus the congratulation subtitle and navigation enabled.
 */
fun PracticeStreakHandler.getDailyActivePracticedTodayTitle(streak: PracticeTrackingStreak): PracticeStreakHandler =
    PracticeStreakHandler(
        title = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY)
            .replace("%d", streak.currentStreakCount.toString()),
        subTitle = streakCongratulation,
        shouldNavigateToDescription = true
    )

/**
 * Daily streak started: unlike the weekly started case, dashBoardTitle gets the daily-active text
 * with the count substituted.
 */
fun PracticeStreakHandler.getDailyStreakStartedTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_STARTED)
    val subTitle = streakCongratulation
    val activeDaily = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    // Only one positional "" follows subTitle here, so it fills the third parameter. The remaining
    // values are all named, which leaves unnamed parameters such as the fifth at their defaults.
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = "",
        collapsedTitle = "",
        collapsedSubTitle = "",
        dashBoardTitle = activeDaily,
        shouldNavigateToDescription = true
    )
}

/**
 * Daily longest streak: the title shows the count and the subtitle is the longest-practice text.
 * The other passed fields are empty and navigation is enabled.
 */
fun PracticeStreakHandler.getDailyLongestStreakTitle(streak: PracticeTrackingStreak): PracticeStreakHandler {
    val title = context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY)
        .replace("%d", streak.currentStreakCount.toString())
    val subTitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_SUBTITLE)
    val longestWidgetSubtitle = context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_WIDGET_SUBTITLE)
    return PracticeStreakHandler(
        title = title,
        subTitle = subTitle,
        "",
        widgetSubTitle = "",
        collapsedTitle = "",
        collapsedSubTitle = "",
        dashBoardTitle = "",
        shouldNavigateToDescription = true
    )
}
