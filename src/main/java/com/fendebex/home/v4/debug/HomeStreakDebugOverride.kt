/*
 * Decides, in debuggable builds, whether the home streak calendar shows a fixed debug state
 * instead of real data. It reads its switches and the chosen scenario from shared preferences.
 * resolve checks the master switch, reads the stored scenario and maps it through resolutionFor to
 * a HomeStreakDebugResolution. It returns null when the switch is off or the build is not
 * debuggable. The forced-loading flag is read and written on its own and does not depend on the
 * master switch.
 */
package com.fendebex.home.v4.debug

import android.content.Context
import android.content.pm.ApplicationInfo
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.compose.row.StreakRowPreviewSpec

/**
 * 仅调试包：按当前调试方案覆盖练习日历的加载状态与日历行预览。
 */
object HomeStreakDebugOverride {

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's flags. The switch readers and the setter start
     * from this check, so they ignore stored values in non-debuggable builds.
     */
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Master switch. It is true only when the build is debuggable and the stored flag is true, and
     * a missing key counts as false. The && short-circuits, so the preference is never read in
     * non-debuggable builds.
     */
    fun isOverrideEnabled(context: Context): Boolean = isDebuggable(context) &&
        SharedPreferencesUtils.getBoolean(
            context,
            "debug_home_streak_override_enabled",
            false
        )

    /** 不依赖总开关；仅 debuggable + 用户打开 Force loading 才生效 */
    fun isLoadingForced(context: Context): Boolean = isDebuggable(context) &&
        SharedPreferencesUtils.getBoolean(
            context,
            "debug_force_streak_loading",
            false
        )

    /**
     * Writes the forced-loading flag only in debuggable builds, under the same key that
     * isLoadingForced reads.
     */
    fun setLoadingForced(context: Context, enabled: Boolean) {
        // In other builds the call returns here without writing, so the flag cannot be set there.
        if (!isDebuggable(context)) return
        SharedPreferencesUtils.setBoolean(
            context,
            "debug_force_streak_loading",
            enabled
        )
    }

    /**
     * Falls back to the default scenario's key when nothing is stored, and fromStorage also maps
     * an unknown key to the default, so a bad value still yields a valid scenario. This method
     * does not check debuggability; resolve does that before calling it.
     */
    fun currentScenario(context: Context): HomeStreakDebugScenario {
        val raw = SharedPreferencesUtils.getString(
            context,
            "debug_home_streak_scenario",
            HomeStreakDebugScenario.default().storageKey,
        )
        return HomeStreakDebugScenario.fromStorage(raw)
    }

    /**
     * Null means the master switch is off or the build is not debuggable. Otherwise the result is
     * the resolution for the stored scenario.
     */
    fun resolve(context: Context): HomeStreakDebugResolution? {
        if (!isOverrideEnabled(context)) return null
        return resolutionFor(currentScenario(context))
    }

    /**
     * Maps each scenario to a fixed resolution. The when covers the whole enum, so adding an entry
     * fails to compile until it is handled here. Only FULL_CALENDAR_LOADING sets the cloud-refresh
     * override to true, and it gives no row spec. Every other case sets the override to false and
     * supplies a preview spec.
     */
    fun resolutionFor(scenario: HomeStreakDebugScenario): HomeStreakDebugResolution {
        return when (scenario) {
            HomeStreakDebugScenario.FULL_CALENDAR_LOADING ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = true,
                    streakPreviewSpec = null,
                )
            // Keeps the calendar refresh override off and marks the row spec itself as refreshing
            // for a registered user, so the shimmer sits inside the row only.
            HomeStreakDebugScenario.STREAK_SHIMMER_IN_CARD ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(isRegistered = true, isCloudRefreshInProgress = true),
                )
            // Reuses the fresh-week sample, with isRegistered set to false explicitly.
            HomeStreakDebugScenario.GUEST_LOCKED ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        isRegistered = false,
                        streak = StreakRowDebugSamples.dailyFreshWeek(),
                    ),
                )
            // Passes a null streak and sets preferParseStreakWhenSpecStreakNull to false. This is
            // the signed-in case with no streak object.
            HomeStreakDebugScenario.PLACEHOLDER_NO_STREAK ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = null,
                        preferParseStreakWhenSpecStreakNull = false,
                    ),
                )
            HomeStreakDebugScenario.DAILY_FRESH_WEEK ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.dailyFreshWeek(),
                    ),
                )
            HomeStreakDebugScenario.DAILY_ACTIVE_MID_WEEK ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.dailyActiveMidWeek(),
                    ),
                )
            HomeStreakDebugScenario.DAILY_PREVIOUS_WEEK_CONNECTED ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.dailyPreviousWeekConnected(),
                    ),
                )
            HomeStreakDebugScenario.DAILY_FULL_WEEK_ALL_PRACTICED ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.dailyFullWeekAllPracticed(),
                    ),
                )
            HomeStreakDebugScenario.WEEKLY_GOAL_IN_PROGRESS ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.weeklyGoalInProgress(),
                    ),
                )
            HomeStreakDebugScenario.WEEKLY_GOAL_ACHIEVED ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.weeklyGoalAchieved(),
                    ),
                )
            // todayIndexOverride pins today to a slot. Here 3 and below 4 match the labels "today
            // = Thu" and "Fri=today" when index 0 is Monday.
            HomeStreakDebugScenario.WEEKLY_GOAL_ACHIEVED_LINE_THROUGH_FUTURE ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.weeklyGoalAchievedWithFutureEmptyDays(),
                        todayIndexOverride = 3,
                    ),
                )
            HomeStreakDebugScenario.WEEKLY_GOAL_4_FRI_TODAY_SAT_SUN_FUTURE ->
                HomeStreakDebugResolution(
                    practiceCalendarCloudRefreshOverride = false,
                    streakPreviewSpec = StreakRowPreviewSpec(
                        streak = StreakRowDebugSamples.weeklyGoalFourAchievedFriToday(),
                        todayIndexOverride = 4,
                    ),
                )
        }
    }
}
