/*
 * Stores a user's practice streak as a Parse object: the goal, daily and weekly counts, longest
 * values, and a weekly overview map that holds one practice flag per day. Every overview read goes
 * through getWeeklyOverviewMap, which falls back to an empty map, and normalizeDays reshapes the
 * day flags into seven booleans with Monday at index 0. A goal of 7 selects daily counting and any
 * other goal selects weekly counting. isLastEndedSessionMoreThan24Hours combines the active
 * streak, today's flag, the days left and the shared last session date. convertToProtoStreak
 * flattens the same data into a ProtoStreak, with nulls defaulted and dates given as local-time
 * seconds.
 */
package com.fendebex.home.ui.custom.streaks_progress.model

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

@ParseClassName("PracticeTrackingStreak")
class PracticeTrackingStreak : ParseObject() {

    var user: ParseUser? by ParseDelegate()

    var streakGoal: Int? by ParseDelegate<Int?>().setDefault(7)
    var streakWeeks: Int? by ParseDelegate()
    var streakDays: Int? by ParseDelegate()
    var leastStreakExtendedAt: Date by ParseDelegate()
    var weeklyOverview: Map<String, Any> by ParseDelegate<Map<String, Any>>().setDefault(emptyMap())
    var longestWeeklyStreak: Int? by ParseDelegate()
    var longestDailyStreak: Int? by ParseDelegate()
    var weeklyOverviewUpdatedAt: Date by ParseDelegate()

    var isOnboarded = false
    var needsOnboardingPresentation = false
    /**
     * When set to a value from 0 to 6, getCurrentDayIndex returns it in place of the real weekday;
     * any other value is ignored.
     */
    var todayIndex: Int? = null

    enum class StreakType {
        DAILY,
        WEEKLY
    }

    /**
     * Only a value of exactly 7 counts as daily, so goals such as 5 or 0 give WEEKLY.
     */
    fun getStreakTypeFromInt(value: Int): StreakType {
        return if (value == 7) StreakType.DAILY else StreakType.WEEKLY
    }

    /**
     * With no practiced day, or an empty overview where every day is false, this returns 1 rather
     * than -1.
     */
    fun getFirstPracticeDayIndex(): Int {
        val convertedDayIndex = this.getDays().indexOfFirst { it == true }.takeIf { it >= 0 }
        return convertedDayIndex ?: 1
    }

    /**
     * Returns null when the stored overview is missing, is not a map or is empty.
     */
    fun getStreakOverview(): PracticeStreakWeeklyOverview? {
        val weeklyOverviewMap = getWeeklyOverviewMap()
        if (weeklyOverviewMap.isEmpty()) {
            return null
        }
        return PracticeStreakWeeklyOverview(weeklyOverviewMap)
    }

    /**
     * The range check guards the lookup; days always holds seven entries.
     */
    fun hasPracticedToday(): Boolean {
        val days = getDays()
        val currentDayIndex = getCurrentDayIndex()
        return currentDayIndex in days.indices && days[currentDayIndex]
    }

    fun getDays(): List<Boolean> {
        return normalizeDays(getWeeklyOverviewMap()["days"] as? List<*>)
    }

    fun isWeeklyGoalAchieved(): Boolean {
        return getWeeklyOverviewMap()["weeklyGoalAchieved"] as? Boolean ?: false
    }

    fun isPreviousWeekConnected(): Boolean {
        return getWeeklyOverviewMap()["isPreviousWeekConnected"] as? Boolean ?: false
    }

    /**
     * Any stored Number is accepted and truncated, so 2.0 gives 2.
     */
    fun getMissingDays(): Int {
        return (getWeeklyOverviewMap()["missingDays"] as? Number)?.toInt() ?: 0
    }

    /**
     * A null goal counts as 7, so the daily count is used.
     */
    val currentStreakCount: Int
        get() = when (getStreakTypeFromInt(streakGoal ?: 7)) {
            StreakType.DAILY -> streakDays ?: 0
            StreakType.WEEKLY -> streakWeeks ?: 0
        }

    fun getCurrentDayIndex(): Int {
        // An explicit in-range today index overrides the current weekday
        todayIndex?.takeIf { it in 0 until DAYS_PER_WEEK }?.let { return it }
        // Maps Monday to 0 through Sunday to 6, the same order as the days list.
        return when (LocalDate.now().dayOfWeek) {
            DayOfWeek.MONDAY -> 0
            DayOfWeek.TUESDAY -> 1
            DayOfWeek.WEDNESDAY -> 2
            DayOfWeek.THURSDAY -> 3
            DayOfWeek.FRIDAY -> 4
            DayOfWeek.SATURDAY -> 5
            DayOfWeek.SUNDAY -> 6
            else -> -1
        }
    }

    /**
     * For a daily goal, this is true only when the streak is at least 2, today has no practice and
     * the last session is at least a day old. For a weekly goal, the goal must be unmet but still
     * reachable, and today must be its last reachable day.
     */
    fun isLastEndedSessionMoreThan24Hours(): Boolean {
        return when (getStreakTypeFromInt(streakGoal ?: 7)) {
            StreakType.DAILY -> {
                if (isPracticeStreakActive() && hasPracticedToday().not() && currentStreakCount >= 2) {
                    getIsLastEndedSessionMoreThan24Hours()
                } else {
                    false
                }
            }
            StreakType.WEEKLY -> {
                if (
                    isPracticeStreakActive() &&
                    isWeeklyGoalAchieved().not() &&
                    getCanUserPracticeFurther() &&
                    isLastDayTodayToMakeYourStreak()
                ) {
                    getIsLastEndedSessionMoreThan24Hours()
                } else {
                    false
                }
            }
        }
    }

    /**
     * Example: goal 5 with 2 days practiced leaves 3. On Friday (index 4), 7 - 4 = 3 equals 3, so
     * this is true; from Saturday onward getCanUserPracticeFurther turns false.
     */
    fun isLastDayTodayToMakeYourStreak(): Boolean {
        return (DAYS_PER_WEEK - getCurrentDayIndex()) == daysRemainingToAchieveGoal
    }

    fun getCanUserPracticeFurther(): Boolean {
        return (DAYS_PER_WEEK - getCurrentDayIndex()) >= daysRemainingToAchieveGoal
    }

    /**
     * A null goal gives 7. The result can reach zero or go negative once practiced days pass the
     * goal: goal 3 with 4 days gives -1.
     */
    val daysRemainingToAchieveGoal: Int
        get() {
            val streakGoal = streakGoal ?: return DAYS_PER_WEEK
            return streakGoal - getNumOfDaysPracticedInWeek()
        }

    fun getNumOfDaysPracticedInWeek(): Int {
        return getDays().count { it }
    }

    fun isPracticeStreakActive(): Boolean {
        return currentStreakCount > 0
    }

    /**
     * Daily streaks need at least 2 and weekly streaks at least 4, and in both cases the current
     * count must be at least the stored longest.
     */
    fun minStreakCountToAccessLongest(type: StreakType, context: Context): Boolean {
        return when (type) {
            StreakType.DAILY -> {
                currentStreakCount >= 2 &&
                    currentStreakCount >= getLongestStreak(context)
            }
            StreakType.WEEKLY -> {
                (currentStreakCount >= 4 &&
                    currentStreakCount >= getLongestStreak(context))
            }
        }
    }

    /**
     * Reads a per-user int under "<objectId>-longest-streak", defaulting to 0.
     */
    fun getLongestStreak(context: Context): Int {
        val user = ParseUserUtils().getCurrentUser()
        return SharedPreferencesUtils.getInt(context, "${user?.objectId}-longest-streak", 0)
    }

    /**
     * Does nothing without a user or a goal; otherwise the save runs in the background and any
     * error goes to logIfErrored.
     */
    fun saveToCloud() {
        if (user == null || streakGoal == null) {
            return
        }

        saveInBackground { e ->
            e.logIfErrored()
        }
    }

    fun setDefaults() {
        streakGoal = 7
    }

    /**
     * A null date gives false; otherwise the session must have ended at or before this same clock
     * time one calendar day ago.
     */
    fun getIsLastEndedSessionMoreThan24Hours(): Boolean {
        return lastEndedPracticeSessionDate?.let {
            it <= getYesterday()
        } ?: false
    }

    private fun getYesterday(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        return calendar.time
    }

    /**
     * Unlike getDays, this keeps only the Boolean entries and does not pad them to seven, so a
     * three-item list stays three items long. Non-Boolean flag values become false.
     */
    inner class PracticeStreakWeeklyOverview(dict: Map<String, Any>) {
        var days: List<Boolean> = emptyList()
        var isPreviousWeekConnected: Boolean = false
        var weeklyGoalAchieved: Boolean = false
        val numOfDaysPracticedInWeek
            get() = days.count { it }
        val today
            get() = getCurrentDayIndex()
        private val todayIndex
            get() = 0

        init {
            if ((dict.containsKey("days")) && (dict["days"] is List<*>)) {
                val converted = dict["days"] as List<*>
                days = converted.filterIsInstance<Boolean>()
            }
            if (dict["isPreviousWeekConnected"] != null) {
                isPreviousWeekConnected = dict["isPreviousWeekConnected"] as? Boolean ?: false
            }
            if (dict["weeklyGoalAchieved"] != null) {
                weeklyGoalAchieved = dict["weeklyGoalAchieved"] as? Boolean ?: false
            }
        }
    }

    /**
     * A null goal becomes 7, and null counts and a null update date become 0. The arguments are
     * positional, so their order decides which ProtoStreak field gets each value.
     */
    fun convertToProtoStreak(startDate: Date): ProtoStreak {
        val weeklyOverviewMap = getWeeklyOverviewMap()

        val weeklyGoalAchieved = weeklyOverviewMap["weeklyGoalAchieved"] as? Boolean ?: false
        val isPreviousWeekConnected = weeklyOverviewMap["isPreviousWeekConnected"] as? Boolean ?: false
        val missingDays = (weeklyOverviewMap["missingDays"] as? Number)?.toInt() ?: 0
        val days = normalizeDays(weeklyOverviewMap["days"] as? List<*>)
        val streakGoal = streakGoal ?: 7
        val streakWeeks = streakWeeks ?: 0
        val streakDays = streakDays ?: 0
        val longestWeekly = longestWeeklyStreak ?: 0
        val longestDaily = longestDailyStreak ?: 0
        val weeklyOverMapUpdated = weeklyOverviewUpdatedAt?.let { createTimeStamp(it) } ?: 0

        return ProtoStreak(
            streakGoal,
            streakWeeks,
            streakDays,
            weeklyGoalAchieved,
            isPreviousWeekConnected,
            missingDays,
            days,
            longestWeekly,
            longestDaily,
            createTimeStamp(startDate),
            weeklyOverMapUpdated
        )
    }

    /**
     * A null date and the epoch itself both give 0.
     */
    private fun createTimeStamp(dateParam: Date?): Int {
        val time = (dateParam?.time ?: 0)

        return if (time == 0L) 0 else {
            // Adds the device zone's offset in effect at the given date, so the result is local
            // wall-clock seconds. At UTC+2, 1_000_000 ms gives (1_000_000 + 7_200_000) / 1000 =
            // 8200.
            val s = time + TimeZone.getDefault().getOffset(time)
            (s / 1_000).toInt()
        }
    }

    //region private helpers
    private fun getWeeklyOverviewMap(): Map<String, Any> {
        // A missing or non-map value, or a failing read, yields an empty map, so callers get
        // defaults instead of exceptions. The cast does not check the types of the entries.
        return try {
            get("weeklyOverview") as? Map<String, Any> ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Null or empty input gives seven false days. Longer lists are cut to seven, and missing or
     * non-Boolean entries become false, so [true, "x"] gives true followed by six false.
     */
    private fun normalizeDays(rawDays: List<*>?): List<Boolean> {
        if (rawDays.isNullOrEmpty()) return DEFAULT_DAYS
        return (0 until DAYS_PER_WEEK).map { index ->
            rawDays.getOrNull(index) as? Boolean ?: false
        }
    }
    //endregion

    companion object {
        private const val DAYS_PER_WEEK = 7
        private const val DAYS_KEY = "days"
        private const val WEEKLY_GOAL_ACHIEVED_KEY = "weeklyGoalAchieved"
        private const val IS_PREVIOUS_WEEK_CONNECTED_KEY = "isPreviousWeekConnected"
        private const val MISSING_DAYS_KEY = "missingDays"
        private const val WEEKLY_OVERVIEW_KEY = "weeklyOverview"

        private val DEFAULT_DAYS = List(DAYS_PER_WEEK) { false }

        /**
         * Companion fields are shared by every instance; lastEndedPracticeSessionDate is the date
         * that getIsLastEndedSessionMoreThan24Hours checks.
         */
        var streakUserObject: PracticeTrackingStreak? = null
        var lastEndedPracticeSessionDate: Date? = null
    }
}
