/*
 * Chooses the set of home and widget titles to show for a practice streak. getStreakHandler stores
 * the context and a random congratulation on the receiver. It then walks the streak's goal type
 * and state down to one title builder and returns what that builder makes. The walk fills only
 * those two fields on the receiver, not its title fields.
 */
package com.fendebex.home.ui.custom.streaks_progress.utils

import android.content.Context
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak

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
     * The form the title builders in PracticeStreakHandlerKt.kt call: the same slots in the same
     * order, under their older names; a title that leads to the streak description has its flame lit.
     */
    constructor(
        title: String,
        subTitle: String = "",
        widgetTitle: String = "",
        widgetSubTitle: String = "",
        mediumWidgetTitle: String = "",
        mediumWidgetSubtitle: String = "",
        collapsedTitle: String = "",
        collapsedSubTitle: String = "",
        dashBoardTitle: String = "",
        shouldNavigateToDescription: Boolean = false
    ) : this(
        title, subTitle, widgetTitle, widgetSubTitle, mediumWidgetTitle, mediumWidgetSubtitle,
        collapsedTitle, collapsedSubTitle, dashBoardTitle, "", shouldNavigateToDescription
    )

    companion object {
        // Built with every title empty and the flame off, and its streak field is read once, when
        // this instance is built.
        val shared: PracticeStreakHandler = PracticeStreakHandler()
    }

    private val streak: PracticeTrackingStreak? = PracticeTrackingStreak.streakUserObject
    var streakCongratulation: String = ""
    /**
     * Reading this before getStreakHandler has run throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context


    fun getStreakHandler(context: Context, streak: PracticeTrackingStreak): PracticeStreakHandler {
        this.context = context
        // A fresh random phrase replaces the old one on every call, before any title is chosen.
        streakCongratulation = StreakSubTitle.getRandomTitleWithoutExclamation(context)
        // A missing goal counts as 7, and because the when is an expression, its two branches
        // cover every StreakType.
        return when (streak.getStreakTypeFromInt(streak.streakGoal ?: 7)) {
            PracticeTrackingStreak.StreakType.DAILY -> {
                if (streak.isPracticeStreakActive()) {
                    if (streak.hasPracticedToday()) {
                        // The count-of-one check comes first, so the first day of a streak gets
                        // the started title even if it would also qualify as longest.
                        if (streak.currentStreakCount == 1) {
                            getDailyStreakStartedTitle(streak)
                        } else if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.DAILY, context)) {
                            getDailyLongestStreakTitle(streak)
                        } else {
                            getDailyActivePracticedTodayTitle(streak)
                        }
                    } else {
                        // Active but not yet practiced today: more than 24 hours since the last
                        // ended session gives the last-chance title, and anything less gives the
                        // ordinary reminder.
                        if (streak.isLastEndedSessionMoreThan24Hours()) {
                            getDailyLastChanceToPracticedTodayTitle(streak)
                        } else {
                            getDailyActiveNonePracticedTodayTitle(streak)
                        }
                    }
                } else {
                    getDailyNoneActiveTitle()
                }
            }

            PracticeTrackingStreak.StreakType.WEEKLY -> {
                // An achieved weekly goal takes priority over every other case, and it uses the
                // same started, longest, ordinary order as the daily branch.
                if (streak.isWeeklyGoalAchieved()) {
                    if (streak.currentStreakCount == 1) {
                        getWeeklyStreakStartedTitle(streak)
                    } else if (streak.minStreakCountToAccessLongest(PracticeTrackingStreak.StreakType.WEEKLY, context)) {
                        getWeeklyLongestStreakTitle(streak)
                    } else {
                        getWeeklyActivePracticedGoalAchievedTitle(streak)
                    }
                } else {
                    // If no further practice is possible, this title is used whether or not the
                    // streak is active.
                    if (!streak.getCanUserPracticeFurther()) {
                        getWeeklyNoneActiveCanNoneFurtherTitle(streak)
                    }
                    else {
                        if (streak.isPracticeStreakActive()) {
                            // Last chance needs both over 24 hours since the last session and
                            // today being the final day, and either one alone gives the ordinary
                            // active title.
                            if (streak.isLastEndedSessionMoreThan24Hours() && streak.isLastDayTodayToMakeYourStreak()) {
                                getWeeklyLastChanceToPracticedTodayTitle(streak)
                            } else {
                                getWeeklyActivePracticedGoalNoneAchievedTitle(streak)
                            }
                        } else {
                            // Example: 2 days practiced with 3 remaining gives the more-days
                            // title, and 1 remaining gives the one-day title. With 0 or fewer
                            // remaining, or no days practiced, the result is the plain inactive
                            // title.
                            if (streak.getNumOfDaysPracticedInWeek() > 0) {
                                if (streak.daysRemainingToAchieveGoal == 1) {
                                    getWeeklyNoneActiveDayRemainingToAchieveGoalTitle(streak)
                                } else if (streak.daysRemainingToAchieveGoal > 1) {
                                    getWeeklyNoneActiveMoreDaysRemainingToAchieveGoalTitle(streak)
                                } else {
                                    getWeeklyNoneActiveTitle()
                                }
                            } else {
                                getWeeklyNoneActiveTitle()
                            }
                        }
                    }
                }
            }
        }
    }
}
