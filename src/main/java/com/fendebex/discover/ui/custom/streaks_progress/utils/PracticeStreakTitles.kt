/*
 * Turns a practice streak into the texts of a PracticeStreakHandler, with one public builder per
 * streak situation, weekly or daily. Each builder reads counts from the streak and looks up string
 * resources through the handler's context. It then passes the strings to the private fill, which
 * writes every text field and the flame flag and returns the same handler. Numbers enter the texts
 * by plain replacement of %d, not by format arguments.
 */
package com.fendebex.discover.ui.custom.streaks_progress.utils

import com.fendebex.commons.R
import com.fendebex.discover.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * The title builders PracticeStreakHandler.getStreakHandler picks from. Each fills every text of
 * the handler it is given (so nothing from an earlier streak stays) and returns it; the flame is
 * lit where the title leads to the streak description.
 */
private fun PracticeStreakHandler.fill(
    title: String,
    subTitle: String,
    widgetTitle: String = "",
    widgetSubTitle: String = "",
    mediumWidgetTitle: String = "",
    mediumWidgetSubtitle: String = "",
    collapsedTitle: String = "",
    collapsedSubTitle: String = "",
    dashBoardTitle: String = "",
    flameActive: Boolean = false
): PracticeStreakHandler {
    // Only the two home texts are required; every other target falls back to an empty string when
    // the builder leaves it out.
    homeTitle = title
    homeSubtitle = subTitle
    this.widgetTitle = widgetTitle
    widgetSubtitle = widgetSubTitle
    this.mediumWidgetTitle = mediumWidgetTitle
    this.mediumWidgetSubtitle = mediumWidgetSubtitle
    // The collapsed pair goes to the rectangular lock widget and the dashboard title to the
    // circular lock widget; builders reach those fields only by these parameter names.
    lockRectangularWidgetTitle = collapsedTitle
    lockRectangularWidgetSubtitle = collapsedSubTitle
    lockCircularWidgetTitle = dashBoardTitle
    // The inline lock title has no parameter and is cleared on every call, so no builder can set
    // it.
    lockInlineWidgetTitle = ""
    // Defaults to false, so the flame is on only for builders that pass flameActive = true.
    isFlameActive = flameActive
    // Returning the receiver lets each builder be a single expression over fill.
    return this
}

/**
 * Replaces every literal %d in the resource text with the count, e.g. "A %d B" with count 3 gives
 * "A 3 B"; a text without %d comes back unchanged.
 */
private fun PracticeStreakHandler.countText(resId: Int, count: Int): String =
    context.getString(resId).replace("%d", count.toString())

/**
 * Goal reached this week: the active count is the title, the handler's congratulation is the
 * subtitle and the flame is lit, while every widget text is cleared.
 */
fun getWeeklyActivePracticedGoalAchievedTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY, streak.getCurrentStreakCount()),
        subTitle = handler.streakCongratulation,
        flameActive = true
    )

/**
 * The active-weekly text is built once and reused as the medium widget, collapsed and dashboard
 * title, while the home title uses the today-weekly text with the same count.
 */
fun getWeeklyActivePracticedGoalNoneAchievedTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak): PracticeStreakHandler {
    val weeklyActive = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY, streak.getCurrentStreakCount())
    // Both subtitles carry the days remaining to the goal, not the streak count.
    return handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_TODAY_WEEKLY, streak.getCurrentStreakCount()),
        subTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_REMAINING_THIS_WEEK_SUBTITLE, streak.getDaysRemainingToAchieveGoal()),
        widgetSubTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_WEEK_SUBTITLE_WIDGET, streak.getDaysRemainingToAchieveGoal()),
        mediumWidgetTitle = weeklyActive,
        collapsedTitle = weeklyActive,
        collapsedSubTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_SUBTITLE),
        dashBoardTitle = weeklyActive
    )
}

/**
 * Takes no streak because neither text carries a number; getDailyNoneActiveTitle builds the same
 * two texts.
 */
fun getWeeklyNoneActiveTitle(handler: PracticeStreakHandler) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE)
    )

/**
 * Same title as getWeeklyNoneActiveTitle; only the subtitle differs, carrying the days remaining.
 */
fun getWeeklyNoneActiveMoreDaysRemainingToAchieveGoalTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED),
        subTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_WEEK_SUBTITLE, streak.getDaysRemainingToAchieveGoal())
    )

/**
 * Both texts are fixed resources with no count substituted.
 */
fun getWeeklyNoneActiveDayRemainingToAchieveGoalTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_ABOUT_TO_COMPLETE),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_ALMOST_COMPLETE_SUBTITLE)
    )

/**
 * The widget text is shared by the small widget subtitle and the collapsed subtitle, and the
 * no-practice title by the collapsed and dashboard titles.
 */
fun getWeeklyNoneActiveCanNoneFurtherTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak): PracticeStreakHandler {
    val cannotPracticeThisWeekWidget =
        handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_THIS_WEEK_SUBTITLE_WIDGET)
    val noPracticeDoneTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NO_PRACTICE_TITLE)
    // Only the home subtitle carries a number, the days remaining.
    return handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_WEEK_TITLE),
        subTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_CANNOT_PRACTICE_THIS_WEEK_SUBTITLE, streak.getDaysRemainingToAchieveGoal()),
        widgetSubTitle = cannotPracticeThisWeekWidget,
        collapsedTitle = noPracticeDoneTitle,
        collapsedSubTitle = cannotPracticeThisWeekWidget,
        dashBoardTitle = noPracticeDoneTitle
    )
}

/**
 * Title and subtitle both take the current streak count, and every widget text stays empty.
 */
fun getWeeklyLastChanceToPracticedTodayTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_TODAY_WEEKLY, streak.getCurrentStreakCount()),
        subTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_SOME_DAYS_REMAINING_THIS_WEEK_SUBTITLE, streak.getCurrentStreakCount())
    )

/**
 * The title carries no count, and the flame is lit as in the other started and achieved states.
 */
fun getWeeklyStreakStartedTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_STARTED),
        subTitle = handler.streakCongratulation,
        flameActive = true
    )

/**
 * Same title as getWeeklyActivePracticedGoalAchievedTitle; only the subtitle changes to the
 * longest-streak text.
 */
fun getWeeklyLongestStreakTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_WEEKLY, streak.getCurrentStreakCount()),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_SUBTITLE),
        flameActive = true
    )

/**
 * Builds the same texts as getWeeklyNoneActiveTitle; no widget text is set and the flame stays
 * off.
 */
fun getDailyNoneActiveTitle(handler: PracticeStreakHandler) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE)
    )

/**
 * The streak is running but today has no practice yet: the daily today-count title is shown with
 * the flame off.
 */
fun getDailyActiveNonePracticedTodayTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY, streak.getCurrentStreakCount()),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_SUBTITLE)
    )

/**
 * Shares its title with getDailyActivePracticedTodayTitle; the subtitle switches to the
 * last-chance text.
 */
fun getDailyLastChanceToPracticedTodayTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_TODAY_DAILY, streak.getCurrentStreakCount()),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_REMAINING_DAILY_LAST_CHANCE_SUBTITLE)
    )

/**
 * Practiced today: the active daily count, the congratulation subtitle and a lit flame.
 */
fun getDailyActivePracticedTodayTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY, streak.getCurrentStreakCount()),
        subTitle = handler.streakCongratulation,
        flameActive = true
    )

/**
 * The only daily builder that sets a widget text: the dashboard title, on the circular lock
 * widget, shows the active daily count while the home title has none.
 */
fun getDailyStreakStartedTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_STARTED),
        subTitle = handler.streakCongratulation,
        dashBoardTitle = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY, streak.getCurrentStreakCount()),
        flameActive = true
    )

/**
 * Mirrors getWeeklyLongestStreakTitle, but with the daily count text.
 */
fun getDailyLongestStreakTitle(handler: PracticeStreakHandler, streak: PracticeTrackingStreak) =
    handler.fill(
        title = handler.countText(R.string.PRACTICE_TRACKING_STREAK_ACTIVE_DAILY, streak.getCurrentStreakCount()),
        subTitle = handler.context.getString(R.string.PRACTICE_TRACKING_STREAK_LONGEST_PRACTICE_SUBTITLE),
        flameActive = true
    )
