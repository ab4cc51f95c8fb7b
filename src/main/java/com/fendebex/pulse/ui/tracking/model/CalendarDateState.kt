/*
 * Describes the display state of one calendar cell; only dayOfMonth and practiced lack defaults,
 * so callers pass just the fields that apply.
 */
package com.fendebex.pulse.ui.tracking.model

/**
 * dayOfMonth is nullable, so a cell can carry no day number.
 */
data class CalendarDateState(
    val dayOfMonth: Int?,
    val practiced: Boolean,
    val practicedMinutes: Long = 0,
    val practicedSeconds: Long = 0,
    val leftLine: Boolean = false,
    val middleLine: Boolean = false,
    val rightLine: Boolean = false,
    val dailyStreakCount: Int = 0,
    val weeklyStreakCount: Int = 0,
    val showStreakCount: Boolean = false,
    val isToday: Boolean = false,
    val isFuture: Boolean = false,
    val isBlurred: Boolean = false
)
