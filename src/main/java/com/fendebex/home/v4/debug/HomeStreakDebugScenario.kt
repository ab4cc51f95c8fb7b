/*
 * Lists the debug scenarios that the home streak override can choose from. Each entry has a stable
 * key for preference storage and a separate English label for display. fromStorage turns a stored
 * key back into an entry and falls back to the default for unknown keys.
 */
package com.fendebex.home.v4.debug

/**
 * 调试方案：首页练习日历与连续练习样式（仅 debuggable 包生效）。
 */
enum class HomeStreakDebugScenario(val storageKey: String) {

    /** 整块日历加载（头部 + shimmer） */
    FULL_CALENDAR_LOADING("full_calendar_loading"),

    /** 日历壳可见，行内 spec.isLoading（shimmer） */
    STREAK_SHIMMER_IN_CARD("streak_shimmer_in_card"),

    /** 访客 / 锁定日历条 */
    GUEST_LOCKED("guest_locked"),

    /** 已登录、无 streak：行内占位 */
    PLACEHOLDER_NO_STREAK("placeholder_no_streak"),

    /** 每日进度：新的一周 */
    DAILY_FRESH_WEEK("daily_fresh_week"),

    /** 每日进度：周中有练习 */
    DAILY_ACTIVE_MID_WEEK("daily_active_mid_week"),

    /** 每日进度：与上一周相连的连接线 */
    DAILY_PREVIOUS_WEEK_CONNECTED("daily_previous_week_connected"),

    /** 每日进度：整周都有练习 */
    DAILY_FULL_WEEK_ALL_PRACTICED("daily_full_week_all_practiced"),

    /** 周目标：本周目标练习天数 > 已练习天数 */
    WEEKLY_GOAL_IN_PROGRESS("weekly_goal_in_progress"),

    /** 周目标：已达成，连接线 */
    WEEKLY_GOAL_ACHIEVED("weekly_goal_achieved"),

    /** 周目标：已达成，今天=周四，达成线延伸到未来空格后方 */
    WEEKLY_GOAL_ACHIEVED_LINE_THROUGH_FUTURE("weekly_goal_achieved_line_through_future"),

    /** 周目标 4 天：周一、二、四、五练习，周三中断，周五=今天，达成线延伸到周六、周日后方 */
    WEEKLY_GOAL_4_FRI_TODAY_SAT_SUN_FUTURE("weekly_goal_4_fri_today_sat_sun_future");

    /**
     * 用于展示的说明文字，与 [storageKey] 分离。
     */
    val displayLabel: String
        get() = when (this) {
            // The labels are for display only, so editing one leaves saved choices intact. Editing
            // a storageKey above makes previously saved values fall back to the default.
            FULL_CALENDAR_LOADING -> "Full calendar loading (header + shimmer)"
            STREAK_SHIMMER_IN_CARD -> "Streak shimmer only (card visible)"
            GUEST_LOCKED -> "Guest / locked strip"
            PLACEHOLDER_NO_STREAK -> "Signed in, no streak object (placeholder)"
            DAILY_FRESH_WEEK -> "Daily · fresh week"
            DAILY_ACTIVE_MID_WEEK -> "Daily · mid-week active"
            DAILY_PREVIOUS_WEEK_CONNECTED -> "Daily · line from previous week"
            DAILY_FULL_WEEK_ALL_PRACTICED -> "Daily · full week practiced"
            WEEKLY_GOAL_IN_PROGRESS -> "Weekly · goal in progress"
            WEEKLY_GOAL_ACHIEVED -> "Weekly · goal achieved (connected line)"
            WEEKLY_GOAL_ACHIEVED_LINE_THROUGH_FUTURE -> "Weekly · goal met, line under future days (today = Thu)"
            WEEKLY_GOAL_4_FRI_TODAY_SAT_SUN_FUTURE -> "Weekly · goal 4, Mon+Tue+Thu+Fri (Wed off), Fri=today, line behind Sat–Sun"
        }

    companion object {
        /**
         * Matches storageKey by exact string. For example, "guest_locked" gives GUEST_LOCKED,
         * while "Guest_Locked" gives DAILY_FRESH_WEEK.
         */
        fun fromStorage(value: String): HomeStreakDebugScenario =
            entries.firstOrNull { it.storageKey == value } ?: default()

        /**
         * HomeStreakDebugOverride.currentScenario also uses this as its fallback key, so a missing
         * preference and an unrecognised one both resolve to DAILY_FRESH_WEEK.
         */
        fun default(): HomeStreakDebugScenario = DAILY_FRESH_WEEK
    }
}
