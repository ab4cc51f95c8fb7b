/*
 * Holds a user's practice streak as a Parse object and packs it into a ProtoStreak. Stored fields
 * go through ParseDelegate, while needsOnboardingPresentation and todayIndex are plain properties
 * on this instance only. convertToProtoStreak reads the weeklyOverview map, falls back to defaults
 * for missing or mistyped values, pads or trims the day flags to seven, and turns dates into
 * local-time seconds.
 */
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import com.fendebex.bluetooth.gatt.pojos.proto.ProtoStreak
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date
import java.util.TimeZone

@ParseClassName("PracticeTrackingStreak")
class PracticeTrackingStreak : ParseObject() {
    var user: ParseUser? by ParseDelegate()

    var needsOnboardingPresentation = false
    var streakGoal: Int? by ParseDelegate()
    var streakWeeks: Int? by ParseDelegate()
    var streakDays: Int? by ParseDelegate()
    var leastStreakExtendedAt: Date by ParseDelegate()
    var todayIndex: Int? = null

    var weeklyOverview by ParseDelegate<Map<String, Any>>().setDefault(mapOf())

    /**
     * Longest weekly streak of the user.
     */
    var longestWeeklyStreak: Int? by ParseDelegate()

    /**
     * Longest daily streak of the user.
     */
    var longestDailyStreak: Int? by ParseDelegate()

    /**
     * When the weekly overview was last updated.
     */
    var weeklyOverviewUpdatedAt: Date by ParseDelegate()

    fun setDefaults() {
        // Matches the fallback of 7 that convertToProtoStreak uses when no goal is stored.
        streakGoal = 7
    }

    fun convertToProtoStreak(startDate: Date): ProtoStreak {
        val overview = getWeeklyOverviewMap()
        // Each overview entry is type-checked, so an absent or wrongly typed value becomes false
        // or 0 rather than throwing.
        val weeklyGoalAchieved = overview[WEEKLY_GOAL_ACHIEVED_KEY] as? Boolean ?: false
        val isPreviousWeekConnected = overview[IS_PREVIOUS_WEEK_CONNECTED_KEY] as? Boolean ?: false
        // Reading through Number accepts any numeric type, so a stored 3.0 becomes 3.
        val missingDays = (overview[MISSING_DAYS_KEY] as? Number)?.toInt() ?: 0
        val daysList = normalizeDays(overview[DAYS_KEY] as? List<*>)

        val streakGoalValue = streakGoal ?: 7
        val streakWeeksValue = streakWeeks ?: 0
        val streakDaysValue = streakDays ?: 0
        val longestWeeklyStreakValue = longestWeeklyStreak ?: 0
        val longestDailyStreakValue = longestDailyStreak ?: 0
        val weeklyOverviewTimeStamp = weeklyOverviewUpdatedAt?.let { createTimeStamp(it) } ?: 0

        return ProtoStreak(
            streakGoalValue,
            streakWeeksValue,
            streakDaysValue,
            weeklyGoalAchieved,
            isPreviousWeekConnected,
            missingDays,
            daysList,
            longestWeeklyStreakValue,
            longestDailyStreakValue,
            createTimeStamp(startDate),
            weeklyOverviewTimeStamp
        )
    }

    private fun createTimeStamp(dateParam: Date?): Int {
        val time = dateParam?.time ?: 0L
        // A null date and the epoch itself both map to 0.
        if (time == 0L) return 0

        // Adds the device's zone offset in effect at the given date, so the
        // result is local wall-clock seconds; for example, at UTC+2 it adds 7200 seconds.
        val offset = TimeZone.getDefault().getOffset(time).toLong()
        // For example, 1,000,000 ms at UTC+2 gives (1,000,000 + 7,200,000) / 1000 = 8200.
        return ((time + offset) / 1000).toInt()
    }

    private fun getWeeklyOverviewMap(): Map<String, Any> {
        // Any exception while reading the field yields an empty map, so conversion still proceeds
        // on defaults.
        return try {
            val raw = get(WEEKLY_OVERVIEW_KEY)
            val map = raw as? Map<*, *> ?: emptyMap<Any, Any>()
            map as? Map<String, Any> ?: emptyMap()
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun normalizeDays(rawDays: List<*>?): List<Boolean> {
        if (rawDays.isNullOrEmpty()) {
            return DEFAULT_DAYS
        }

        // The result always has seven entries: extra entries are dropped, and missing or
        // non-Boolean ones become false, so [true, "x"] becomes [true, false, false, false, false,
        // false, false].
        return (0 until DAYS_PER_WEEK).map { index ->
            rawDays.getOrNull(index) as? Boolean ?: false
        }
    }

    companion object {
        private const val DAYS_PER_WEEK = 7

        private const val WEEKLY_OVERVIEW_KEY = "weeklyOverview"
        private const val WEEKLY_GOAL_ACHIEVED_KEY = "weeklyGoalAchieved"
        private const val IS_PREVIOUS_WEEK_CONNECTED_KEY = "isPreviousWeekConnected"
        private const val MISSING_DAYS_KEY = "missingDays"
        private const val DAYS_KEY = "days"

        /**
         * Seven false flags, returned when the days entry is absent or empty.
         */
        private val DEFAULT_DAYS = (0 until 7).map { false }
    }
}
