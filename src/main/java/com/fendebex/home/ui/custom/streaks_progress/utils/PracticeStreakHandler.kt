package com.fendebex.home.ui.custom.streaks_progress.utils

import android.content.Context
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

/**
 * Chooses the home and widget texts from a streak's state. Each branch hands this handler to one
 * builder and returns that result.
 */
class PracticeStreakHandler(
    var homeTitle: String = "",
    var homeSubtitle: String = "",
    var widgetTitle: String = "",
    var widgetSubtitle: String = "",
    var mediumWidgetTitle: String = "",
    var mediumWidgetSubtitle: String = "",
    var lockRectangularWidgetTitle: String = "",
    var lockRectangularWidgetSubtitle: String = "",
    var lockCircularWidgetTitle: String = "",
    var lockInlineWidgetTitle: String = "",
    var isFlameActive: Boolean = false
) {

    companion object {
        /**
         * Single shared instance. Every call to getStreakHandler overwrites context and
         * streakCongratulation on it.
         */
        val shared: PracticeStreakHandler = PracticeStreakHandler()
    }

    private val streak: PracticeTrackingStreak = PracticeTrackingStreak.streakUserObject
    var streakCongratulation: String = ""
    lateinit var context: Context


    fun getStreakHandler(context: Context, streak: PracticeTrackingStreak): PracticeStreakHandler {
        this.context = context
        streakCongratulation = StreakSubTitle.getRandomTitleWithoutExclamation(context)
        // A null goal is treated as 7.
        return when (streak.getStreakTypeFromInt(streak.streakGoal ?: 7)) {
            PracticeTrackingStreak.StreakType.DAILY -> {
                if (streak.isPracticeStreakActive) {
                    if (streak.hasPracticedToday()) {
                        // A count of 1 is checked first, so a new streak is reported as started,
                        // never as the longest.
                        if (streak.currentStreakCount == 1) {
                            getDailyStreakStartedTitle(this, streak)
                        } else if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.DAILY, context)) {
                            getDailyLongestStreakTitle(this, streak)
                        } else {
                            getDailyActivePracticedTodayTitle(this, streak)
                        }
                    } else {
                        // This branch runs only without practice today. A gap of over 24 hours
                        // since the last session selects the last-chance text.
                        if (streak.isLastEndedSessionMoreThan24Hours) {
                            getDailyLastChanceToPracticedTodayTitle(this, streak)
                        } else {
                            getDailyActiveNonePracticedTodayTitle(this, streak)
                        }
                    }
                } else {
                    getDailyNoneActiveTitle(this)
                }
            }

            PracticeTrackingStreak.StreakType.WEEKLY -> {
                if (streak.isWeeklyGoalAchieved) {
                    if (streak.currentStreakCount == 1) {
                        getWeeklyStreakStartedTitle(this, streak)
                    } else if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.WEEKLY, context)) {
                        getWeeklyLongestStreakTitle(this, streak)
                    } else {
                        getWeeklyActivePracticedGoalAchievedTitle(this, streak)
                    }
                } else {
                    // A week whose goal can no longer be reached takes precedence over the active
                    // and inactive cases.
                    if (!streak.canUserPracticeFurther) {
                        getWeeklyNoneActiveCanNoneFurtherTitle(this, streak)
                    }
                    else {
                        if (streak.isPracticeStreakActive) {
                            // The last-chance text needs both a gap of over 24 hours and today
                            // being the final day.
                            if (streak.isLastEndedSessionMoreThan24Hours && streak.isLastDayTodayToMakeYourStreak) {
                                getWeeklyLastChanceToPracticedTodayTitle(this, streak)
                            } else {
                                getWeeklyActivePracticedGoalNoneAchievedTitle(this, streak)
                            }
                        } else {
                            // With some practice but zero or fewer days remaining, this falls back
                            // to the same text as no practice.
                            if (streak.numOfDaysPracticedInWeek > 0) {
                                if (streak.daysRemainingToAchieveGoal == 1) {
                                    getWeeklyNoneActiveDayRemainingToAchieveGoalTitle(this, streak)
                                } else if (streak.daysRemainingToAchieveGoal > 1) {
                                    getWeeklyNoneActiveMoreDaysRemainingToAchieveGoalTitle(this, streak)
                                } else {
                                    getWeeklyNoneActiveTitle(this)
                                }
                            } else {
                                getWeeklyNoneActiveTitle(this)
                            }
                        }
                    }
                }
            }
        }
    }
}
