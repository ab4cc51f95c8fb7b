/*
 * Maps a progress step and a play or pause state to one of four 17-frame icon sets, dark or light,
 * and also supplies two reached-goal icons. Each progress getter rebuilds its list of drawable
 * resource ids on every call and indexes it directly. The caller must therefore supply an index
 * from 0 to 16, and any other value throws IndexOutOfBoundsException. The reached-goal getters
 * take no index, and only the forgotten-session one changes, based on a theme flag.
 */
package com.fendebex.pulse.ui.tracking.util

import com.fendebex.pulse.R

/**
 * Stateless singleton whose functions return Int drawable resource ids rather than Drawables, so
 * the caller resolves them against resources.
 */
object TrackingNavBarUtil {
    /*
     * Icon progress drawables
     */
    fun getDrawableForPauseDark(index: Int) =
        listOf(
            R.drawable.ic_tracking_dark_0_pause,
            R.drawable.ic_tracking_dark_1_pause,
            R.drawable.ic_tracking_dark_2_pause,
            R.drawable.ic_tracking_dark_3_pause,
            R.drawable.ic_tracking_dark_4_pause,
            R.drawable.ic_tracking_dark_5_pause,
            R.drawable.ic_tracking_dark_6_pause,
            R.drawable.ic_tracking_dark_7_pause,
            R.drawable.ic_tracking_dark_8_pause,
            R.drawable.ic_tracking_dark_9_pause,
            R.drawable.ic_tracking_dark_10_pause,
            R.drawable.ic_tracking_dark_11_pause,
            R.drawable.ic_tracking_dark_12_pause,
            R.drawable.ic_tracking_dark_13_pause,
            R.drawable.ic_tracking_dark_14_pause,
            R.drawable.ic_tracking_dark_15_pause,
            R.drawable.ic_tracking_dark_16_pause
        )[index]

    /**
     * Uses the same 0 to 16 index contract as the dark pause set; for example, index 16 yields
     * ic_tracking_light_16_pause, while 17 throws.
     */
    fun getDrawableForPauseLight(index: Int) =
        listOf(
            R.drawable.ic_tracking_light_0_pause,
            R.drawable.ic_tracking_light_1_pause,
            R.drawable.ic_tracking_light_2_pause,
            R.drawable.ic_tracking_light_3_pause,
            R.drawable.ic_tracking_light_4_pause,
            R.drawable.ic_tracking_light_5_pause,
            R.drawable.ic_tracking_light_6_pause,
            R.drawable.ic_tracking_light_7_pause,
            R.drawable.ic_tracking_light_8_pause,
            R.drawable.ic_tracking_light_9_pause,
            R.drawable.ic_tracking_light_10_pause,
            R.drawable.ic_tracking_light_11_pause,
            R.drawable.ic_tracking_light_12_pause,
            R.drawable.ic_tracking_light_13_pause,
            R.drawable.ic_tracking_light_14_pause,
            R.drawable.ic_tracking_light_15_pause,
            R.drawable.ic_tracking_light_16_pause
        )[index]

    /**
     * Play variant without the pause suffix: index 0 returns ic_tracking_dark_0, and index -1
     * throws rather than being clamped.
     */
    fun getDrawableForPlayDark(index: Int) =
        listOf(
            R.drawable.ic_tracking_dark_0,
            R.drawable.ic_tracking_dark_1,
            R.drawable.ic_tracking_dark_2,
            R.drawable.ic_tracking_dark_3,
            R.drawable.ic_tracking_dark_4,
            R.drawable.ic_tracking_dark_5,
            R.drawable.ic_tracking_dark_6,
            R.drawable.ic_tracking_dark_7,
            R.drawable.ic_tracking_dark_8,
            R.drawable.ic_tracking_dark_9,
            R.drawable.ic_tracking_dark_10,
            R.drawable.ic_tracking_dark_11,
            R.drawable.ic_tracking_dark_12,
            R.drawable.ic_tracking_dark_13,
            R.drawable.ic_tracking_dark_14,
            R.drawable.ic_tracking_dark_15,
            R.drawable.ic_tracking_dark_16
        )[index]

    /**
     * Light counterpart of the play set; all four progress getters keep their lists in step, so
     * one index selects the same frame number across themes and states.
     */
    fun getDrawableForPlayLight(index: Int) =
        listOf(
            R.drawable.ic_tracking_light_0,
            R.drawable.ic_tracking_light_1,
            R.drawable.ic_tracking_light_2,
            R.drawable.ic_tracking_light_3,
            R.drawable.ic_tracking_light_4,
            R.drawable.ic_tracking_light_5,
            R.drawable.ic_tracking_light_6,
            R.drawable.ic_tracking_light_7,
            R.drawable.ic_tracking_light_8,
            R.drawable.ic_tracking_light_9,
            R.drawable.ic_tracking_light_10,
            R.drawable.ic_tracking_light_11,
            R.drawable.ic_tracking_light_12,
            R.drawable.ic_tracking_light_13,
            R.drawable.ic_tracking_light_14,
            R.drawable.ic_tracking_light_15,
            R.drawable.ic_tracking_light_16
        )[index]

    /*
     * Goal reached drawable
     */
    fun getDrawableForReachedGoal() = R.drawable.ic_nav_bar_reached_goal

    /**
     * Chooses by the flag alone: true returns the light forgotten-session icon, and false returns
     * the dark one.
     */
    fun getDrawableForReachedGoalForgottenSession(isWhiteTheme: Boolean) = if (isWhiteTheme) {
        R.drawable.ic_nav_bar_reached_goal_forgotten_light
    } else {
        R.drawable.ic_nav_bar_reached_goal_forgotten_dark
    }
}
