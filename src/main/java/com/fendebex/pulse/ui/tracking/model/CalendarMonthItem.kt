/*
 * Groups a month's name, index, year, session count and practiced-second total with its per-day
 * CalendarDateState list.
 */
package com.fendebex.pulse.ui.tracking.model

data class CalendarMonthItem(
    val monthName: String,
    val monthIndex: Int,
    val year: Int,
    val totalSessions: Int,
    val totalPracticedSeconds: Long,
    val dateStates: List<CalendarDateState>
)
