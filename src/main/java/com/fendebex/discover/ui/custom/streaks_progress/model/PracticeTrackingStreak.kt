/*
 * Stores and interprets a user's practice streak as a Parse object: the delegated properties hold
 * the saved counts, goal and dates, and weeklyOverview holds the current week's day flags, missing
 * days and goal flags. The streak type comes from streakGoal, where 7 means daily and any other
 * value means weekly, and the count and at-risk checks branch on it. Most queries read
 * weeklyOverview through soft casts with defaults, while convertToProtoStreak casts strictly and
 * packs the data into a ProtoStreak with local-time second timestamps. The companion holds a
 * cached streak object and the last session end date, which the 24-hour check reads.
 */
package com.fendebex.discover.ui.custom.streaks_progress.model

import android.content.Context
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoStreak
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.user.utils.ParseUserUtils
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The annotation names the stored Parse class that this subclass represents.
 */
@ParseClassName("PracticeTrackingStreak")
class PracticeTrackingStreak: ParseObject() {

    // Enum to handle streak type
    enum class StreakType {
        DAILY, WEEKLY
    }

    var user by ParseDelegate<ParseUser?>()

    var streakGoal by ParseDelegate<Int?>()

    var streakWeeks by ParseDelegate<Int?>()

    var streakDays by ParseDelegate<Int?>()

    var leastStreakExtendedAt by ParseDelegate<Date>()

    var weeklyOverview by ParseDelegate<Map<String, Any>>()

    var longestWeeklyStreak by ParseDelegate<Int?>()

    var longestDailyStreak by ParseDelegate<Int?>()

    var weeklyOverviewUpdatedAt by ParseDelegate<Date>()

    /**
     * These plain fields are not backed by ParseDelegate, so they are not among the values
     * saveInBackground stores.
     */
    var needsOnboardingPresentation: Boolean = false

    var isOnboarded: Boolean = false

    var todayIndex: Int? = null

    // Nested class to handle weeklyOverview data
    inner class PracticeStreakWeeklyOverview(dict: Map<String, Any?>) {
        var days: List<Boolean> = listOf() // This represents 'days'
        var isPreviousWeekConnected: Boolean = false
        var weeklyGoalAchieved: Boolean = false

        // self init
        init {
            if (dict.containsKey("days") && dict["days"] is List<*>) {
                // Entries that are not Boolean are dropped, so the list can get shorter: [true,
                // "x", false] becomes [true, false].
                days = (dict["days"] as List<*>).filterIsInstance<Boolean>()
            }
            // A missing value or one that is not a Boolean becomes false.
            isPreviousWeekConnected = dict["isPreviousWeekConnected"] as? Boolean ?: false
            weeklyGoalAchieved = dict["weeklyGoalAchieved"] as? Boolean ?: false
        }

        private fun getTodayIndex(): Int {
            return 0
        }

        // Get number of days practiced in the week
        fun getNumOfDaysPracticedInWeek(): Int {
            return if (days.isEmpty()) 0 else days.count { it }
        }

        fun getToday(): Int {
            return getTodayIndex()
        }
    }

    /**
     * weeklyOverview must hold missingDays as an Int, days as a list and both flags as Booleans,
     * because these casts throw otherwise. A null goal is sent as 7 (daily), and null counts are
     * sent as 0.
     */
    fun convertToProtoStreak(startDate: Date): ProtoStreak {

        val missingDaysThisWeek = weeklyOverview["missingDays"] as Int
        val daysThisWeek = weeklyOverview["days"] as List<Boolean>
        val isGoalAchievedThisWeek = weeklyOverview["weeklyGoalAchieved"] as Boolean
        val isPreviousWeekConnected = weeklyOverview["isPreviousWeekConnected"] as Boolean

        val streakGoalValue = streakGoal ?: 7
        val streakWeeksValue = streakWeeks ?: 0
        val streakDaysValue = streakDays ?: 0
        val longestWeeklyStreakValue = longestWeeklyStreak ?: 0
        val longestDailyStreakValue = longestDailyStreak ?: 0

        // A null update date is sent as 0.
        val updatedAtTimestamp = if (weeklyOverviewUpdatedAt != null) createTimeStamp(weeklyOverviewUpdatedAt) else 0
        val startDateTimestamp = createTimeStamp(startDate)

        return ProtoStreak(
            streak_goal = streakGoalValue,
            streak_weeks = streakWeeksValue,
            streak_days = streakDaysValue,
            weekly_goal_achieved = isGoalAchievedThisWeek,
            is_previous_week_connected = isPreviousWeekConnected,
            missing_days = missingDaysThisWeek,
            days = daysThisWeek,
            longest_weekly_streak = longestWeeklyStreakValue,
            longest_daily_streak = longestDailyStreakValue,
            last_session_timestamp = startDateTimestamp,
            update_timestamp = updatedAtTimestamp
        )
    }

    private fun createTimeStamp(dateParam: Date?): Int {
        val dateParamTime: Long = if (dateParam != null) {
            dateParam.time
        } else {
            var timeStamp: Long = 0
            timeStamp
        }

        // A null date reaches here as 0, so a null date and the epoch both give 0.
        if (dateParamTime == 0L) return 0

        // The offset in effect at dateParam is added, so local wall-clock seconds are sent. For
        // example, at UTC+2 (7_200_000 ms), a time of 1_000_000_000_000 ms becomes 1_000_007_200.
        val timeZoneOffset: Long = TimeZone.getDefault().getOffset(dateParamTime).toLong()
        return ((dateParamTime + timeZoneOffset) / 1_000L).toInt()
    }

    /**
     * Only 7 maps to DAILY, so goals such as 3 or 0 give WEEKLY.
     */
    fun getStreakTypeFromInt(value: Int): StreakType {
        return when (value) {
            7 -> StreakType.DAILY
            else -> StreakType.WEEKLY
        }
    }

    // Method to calculate current day index
    fun getCurrentDayIndex(): Int {
        // The result is a Monday-based index from 0 to 6, which hasPracticedToday uses as the
        // position in the days list.
        return when (LocalDate.now().dayOfWeek) {
            DayOfWeek.MONDAY -> 0
            DayOfWeek.TUESDAY -> 1
            DayOfWeek.WEDNESDAY -> 2
            DayOfWeek.THURSDAY -> 3
            DayOfWeek.FRIDAY -> 4
            DayOfWeek.SATURDAY -> 5
            DayOfWeek.SUNDAY -> 6
            else -> -1 // Should never hit
        }
    }

    /**
     * These values are shared by the whole process, not by one instance, and
     * getIsLastEndedSessionMoreThan24Hours reads lastEndedPracticeSessionDate.
     */
    companion object {
        var streakUserObject: PracticeTrackingStreak? = null
        var lastEndedPracticeSessionDate: Date? = null
    }

    fun saveToCloud() {

        // Nothing is saved without a user and a goal, and a failed save is only logged.
        if (user == null || streakGoal == null) return

        saveInBackground { e ->
            e.logIfErrored()
        }

    }

    fun setDefaults() {

        streakGoal = 7

    }

    fun hasPracticedToday(): Boolean {

        val days = getDays()

        // A days list shorter than today's index gives false.
        return days?.getOrNull(getCurrentDayIndex()) ?: false
    }

    /**
     * With goal 5 and 3 days practiced the result is 2. A null goal gives 7, and practicing more
     * than the goal gives a negative number (goal 3, practiced 5 gives -2).
     */
    fun getDaysRemainingToAchieveGoal(): Int {

        var daysRemaining: Int? = null

        streakGoal?.let {

            daysRemaining = it - getNumOfDaysPracticedInWeek()
        }

        return daysRemaining ?: 7

    }

    fun getCanUserPracticeFurther(): Boolean {
        // Checks if the user can still practice further this week
        return (7 - getCurrentDayIndex()) >= getDaysRemainingToAchieveGoal()
    }

    fun isWeeklyGoalAchieved(): Boolean {
        // Safe casting for "weeklyGoalAchieved"
        return weeklyOverview["weeklyGoalAchieved"] as? Boolean ?: false
    }

    fun getCurrentStreakCount(): Int {

        // A null goal is treated as 7, so it counts as daily.
        val streakType = getStreakTypeFromInt(streakGoal ?: 7)

        return when (streakType) {
            StreakType.DAILY -> streakDays ?: 0
            StreakType.WEEKLY -> streakWeeks ?: 0
        }
    }

    fun isPracticeStreakActive(): Boolean {

        return getCurrentStreakCount() > 0

    }

    fun getMissingDays(): Int {
        // Safe casting for "missingDays"
        return weeklyOverview["missingDays"] as? Int ?: 0
    }

    fun isPreviousWeekConnected(): Boolean {
        // Safe casting for "isPreviousWeekConnected"
        return weeklyOverview["isPreviousWeekConnected"] as? Boolean ?: false
    }

    fun isLastDayTodayToMakeYourStreak(): Boolean {
        // This is true when the days left including today exactly equal the days still needed, for
        // example on Sunday (1 day left) when 1 more day is needed.
        return (7 - getCurrentDayIndex()) == getDaysRemainingToAchieveGoal()
    }

    private fun getYesterday(): Date {
        // This is the current moment minus one calendar day in the default time zone.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        return calendar.time
    }

    fun getIsLastEndedSessionMoreThan24Hours(): Boolean {
        //Determine if last practice session ended over 24 hours ago
        val date = lastEndedPracticeSessionDate

        return if (date != null) {
            // A session that ended exactly at this moment yesterday counts as 24 hours ago. With
            // no recorded date the result is false.
            date <= getYesterday()
        } else {
            false
        }
    }

    // Safe casting for "days"
    fun getDays(): List<Boolean> {

        // The element type is not checked, and a missing or non-list value gives seven false days.
        val daysArray = weeklyOverview["days"] as? List<Boolean>
        return daysArray ?: listOf(false, false, false, false, false, false, false)
    }

    fun getNumOfDaysPracticedInWeek(): Int {

        val days = getDays()

        return if (days.isEmpty()) 0 else days.count { it } // Count `true` values
    }

    fun isLastEndedSessionMoreThan24Hours(): Boolean {

        val streakType = getStreakTypeFromInt(streakGoal ?: 7)

        return when (streakType) {
            // Daily warning: the streak is at least 2, today has no practice yet, and the last
            // session ended 24 or more hours ago.
            StreakType.DAILY -> {
                if (
                    isPracticeStreakActive() &&
                    !hasPracticedToday() &&
                    getCurrentStreakCount() >= 2
                ) {
                    getIsLastEndedSessionMoreThan24Hours()
                }
                else {
                    false
                }
            }
            // Weekly warning: the goal is not met and today is the last day on which it can still
            // be reached, and then the 24-hour check decides.
            StreakType.WEEKLY -> {
                if (
                    isPracticeStreakActive() &&
                    !isWeeklyGoalAchieved() &&
                    getCanUserPracticeFurther() &&
                    isLastDayTodayToMakeYourStreak()
                ) {
                    getIsLastEndedSessionMoreThan24Hours()
                }
                else {
                    false
                }
            }
        }
    }

    fun minStreakCountToAccessLongest(type: StreakType, context: Context): Boolean {

        return when (type) {
            StreakType.DAILY -> {
                // The current streak must reach 2 daily or 4 weekly and must match or pass the
                // stored longest value. For example, a weekly count of 5 against a longest of 5
                // gives true.
                getCurrentStreakCount() >= 2 && getCurrentStreakCount() >= getLongestStreak(context)
            }
            StreakType.WEEKLY -> {
                getCurrentStreakCount() >= 4 && getCurrentStreakCount() >= getLongestStreak(context)
            }
        }
    }

    fun getFirstPracticeDayIndex(): Int {
        val streakOverview = getStreakOverview()

        streakOverview?.let {

            // This returns the position of the first practiced day, so [false, false, true, …]
            // gives 2. A week with no practice gives -1, and no overview at all gives 1.
            for (value in it.days) {

                if (value) {
                    return it.days.indexOf(value)
                }
                else {
                    continue
                }
            }

            return -1
        }
        return 1
    }

    fun getLongestStreak(context: Context): Int {

        val userID = ParseUserUtils().getCurrentUser()?.objectId

        // The key comes from the current user's objectId, and with no user the interpolation makes
        // it "null-longest-streak". A missing key reads as 0.
        return SharedPreferencesUtils.getInt(context, "$userID-longest-streak", 0)
    }

    fun getStreakOverview(): PracticeStreakWeeklyOverview? {
        return weeklyOverview?.let { PracticeStreakWeeklyOverview(it) }
    }
}
