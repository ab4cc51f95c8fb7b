/*
 * Picks which practice-streak message set applies to the user's current streak and fills this
 * object's title, subtitle and flame fields for the home screen and each widget size. The only
 * method, getStreakHandler, stores the context, draws a random congratulation word, then walks a
 * decision tree over the streak's state. The leaf helper it reaches receives this instance and
 * produces the handler that is returned. The companion's single shared instance means every call
 * overwrites the same fields.
 */
package com.fendebex.discover.ui.custom.streaks_progress.utils

import android.content.Context
import com.fendebex.discover.ui.custom.streaks_progress.model.PracticeTrackingStreak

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
    /**
     * Assigned only inside getStreakHandler, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val streak = PracticeTrackingStreak.streakUserObject
    var streakCongratulation = ""

    fun getStreakHandler(context: Context, streak: PracticeTrackingStreak): PracticeStreakHandler {
        this.context = context
        // Chosen at random on every call, so two calls with identical streak state can still yield
        // different text.
        streakCongratulation = StreakSubTitle.getRandomTitleWithoutExclamation(context)

        val streakGoal = streak.streakGoal
        // A missing goal is treated as 7 before being mapped to a streak type.
        val streakType = streak.getStreakTypeFromInt(streakGoal ?: 7)
        return when (streakType) {
            PracticeTrackingStreak.StreakType.DAILY -> {
                if (streak.isPracticeStreakActive()) {
                    if (streak.hasPracticedToday()) {
                        // A count of exactly 1 means today's practice began the streak, which gets
                        // its own "started" message ahead of any longest-streak check.
                        if (streak.getCurrentStreakCount() == 1) {
                            getDailyStreakStartedTitle(this, streak)
                        } else {
                            if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.DAILY, context)) {
                                getDailyLongestStreakTitle(this, streak)
                            } else getDailyActivePracticedTodayTitle(this, streak)
                        }
                    } else {
                        // Active but not yet practiced today: more than 24 hours since the last
                        // ended session selects the last-chance message.
                        if (streak.isLastEndedSessionMoreThan24Hours()) {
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
                // The checks run in a fixed order: goal achieved, then whether further practice is
                // possible, then whether the streak is still active.
                if (streak.isWeeklyGoalAchieved()) {
                    if (streak.getCurrentStreakCount() == 1) {
                        getWeeklyStreakStartedTitle(this, streak)
                    } else {
                        if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.WEEKLY, context)) {
                            getWeeklyLongestStreakTitle(this, streak)
                        } else getWeeklyActivePracticedGoalAchievedTitle(this, streak)
                    }
                } else {
                    if (!streak.getCanUserPracticeFurther()) {
                        getWeeklyNoneActiveCanNoneFurtherTitle(this, streak)
                    } else {
                        if (streak.isPracticeStreakActive()) {
                            // Both must hold; being overdue on a day that is not the last chance
                            // keeps the regular in-progress message.
                            if (streak.isLastEndedSessionMoreThan24Hours() &&
                                streak.isLastDayTodayToMakeYourStreak()
                            ) {
                                getWeeklyLastChanceToPracticedTodayTitle(this, streak)
                            } else {
                                getWeeklyActivePracticedGoalNoneAchievedTitle(this, streak)
                            }
                        } else {
                            if (streak.getNumOfDaysPracticedInWeek() > 0) {
                                if (streak.getDaysRemainingToAchieveGoal() == 1) {
                                    getWeeklyNoneActiveDayRemainingToAchieveGoalTitle(this, streak)
                                } else if (streak.getDaysRemainingToAchieveGoal() > 1) {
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

    companion object {
        /**
         * Process-wide instance whose mutable fields are rewritten by each getStreakHandler call.
         */
        val shared: PracticeStreakHandler = PracticeStreakHandler()
    }
}
