package com.fendebex.pulse.ui.tracking.ui.compose

import android.content.Context
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.tracking.model.CalendarDateState
import com.fendebex.pulse.ui.tracking.model.CalendarMonthItem
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

private fun buildSessionDisplayItems(sessions: List<PracticeTrackingSessionData>): List<DaySessionDisplayItem> {
    // Sessions without a start time sort last.
    val sortedSessions = sessions.sortedBy { it.startDateMillis ?: Long.MAX_VALUE }
    // This one Calendar is reused by both the counting pass and the labelling pass.
    val calendar = Calendar.getInstance(Locale.getDefault())

    // Sessions without a start time count as morning sessions.
    fun sessionBucket(session: PracticeTrackingSessionData): String {
        // Hours 6–12 are morning, 13–18 noon, 19–20 evening, and 21–5 night.
        return when (session.startDateMillis?.let {
            calendar.timeInMillis = it
            calendar.get(Calendar.HOUR_OF_DAY)
        }) {
            in 6..12 -> "morning"
            in 13..18 -> "noon"
            in 19..20 -> "evening"
            null -> "morning"
            else -> "night"
        }
    }

    val bucketTotals = mutableMapOf("morning" to 0, "noon" to 0, "evening" to 0, "night" to 0)
    sortedSessions.forEach { session ->
        val bucket = sessionBucket(session)
        // Bucket totals decide whether labels get numbers. Two morning sessions become "…session
        // 1" and "…session 2", while a single one gets no number.
        bucketTotals[bucket] = (bucketTotals[bucket] ?: 0) + 1
    }

    var morningIndex = 0
    var noonIndex = 0
    var eveningIndex = 0
    var nightIndex = 0

    return sortedSessions.map { session ->
        val hour = session.startDateMillis?.let {
            calendar.timeInMillis = it
            calendar.get(Calendar.HOUR_OF_DAY)
        }
        // These ranges must match sessionBucket, or the numbering will disagree with the totals.
        when (hour) {
            in 6..12 -> {
                morningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["morning"] ?: 0) > 1) "Morning practice session $morningIndex" else "Morning practice session",
                    R.drawable.ic_session_morning
                )
            }

            in 13..18 -> {
                noonIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["noon"] ?: 0) > 1) "Afternoon practice session $noonIndex" else "Afternoon practice session",
                    R.drawable.ic_session_noon
                )
            }

            in 19..20 -> {
                eveningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["evening"] ?: 0) > 1) "Evening practice session $eveningIndex" else "Evening practice session",
                    R.drawable.ic_session_evening
                )
            }

            null -> {
                // Sessions without a start time share the morning counter.
                morningIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["morning"] ?: 0) > 1) "Morning practice session $morningIndex" else "Morning practice session",
                    R.drawable.ic_session_morning
                )
            }

            else -> {
                nightIndex += 1
                DaySessionDisplayItem(
                    session.objectId,
                    if ((bucketTotals["night"] ?: 0) > 1) "Night practice session $nightIndex" else "Night practice session",
                    R.drawable.ic_session_night
                )
            }
        }
    }
}

private fun formatPracticeDurationLabel(context: Context, seconds: Long, fallbackMinutes: Long): String {
    if (seconds <= 0 && fallbackMinutes <= 0) return ""
    // Seconds take precedence. Minutes are used only when seconds are not positive.
    val totalSeconds = if (seconds > 0) seconds else fallbackMinutes * 60
    // Values are truncated. 90 s gives 1 min, and 150 min shows as 2 hours.
    val totalMinutes = TimeUnit.SECONDS.toMinutes(totalSeconds)
    val hours = totalMinutes / 60
    return if (hours > 0) {
        "${hours}${context.getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS)}"
    } else {
        "${totalMinutes}${context.getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES)}"
    }
}

private fun formatSecondsToHoursString(context: Context, totalSeconds: Long): String {
    if (totalSeconds <= 0) return "0 h"
    val hours = TimeUnit.SECONDS.toHours(totalSeconds)
    val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60
    val seconds = totalSeconds % 60
    return when {
        // For example, 3725 s gives "1h 2m".
        hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
        hours > 0 -> "$hours ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS)}"
        minutes > 0 -> "$minutes ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES)}"
        else -> "$seconds ${context.getString(com.fendebex.commons.R.string.TIME_UNIT_SECONDS)}"
    }
}

fun buildCalendarMonthItems(
    practicedDates: Set<String> = emptySet(),
    practicedSecondsByDate: Map<String, Long> = emptyMap(),
    sessionCountByMonth: Map<String, Int> = emptyMap(),
    cellsPerRow: Int = 7,
    blurLockedDatesForNonPlus: Boolean = false
): List<CalendarMonthItem> {
    // Keys in practicedDates and practicedSecondsByDate must use this exact pattern, or no day
    // will match.
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val monthFormatter = SimpleDateFormat("MMMM", Locale.getDefault())
    val monthItems = ArrayList<CalendarMonthItem>()

    val today = Calendar.getInstance(Locale.getDefault())
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth0 = today.get(Calendar.MONTH)
    val todayDay = today.get(Calendar.DAY_OF_MONTH)
    // Start of the week (Monday) three weeks before the current one; older dates may be blurred.
    val currentWeekStartCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // Maps DAY_OF_WEEK (Sunday = 1 … Saturday = 7) to days since Monday (Monday = 0 … Sunday =
        // 6). On a Wednesday, (4 + 5) % 7 = 2, so this steps back two days to Monday.
        add(Calendar.DATE, -(((get(Calendar.DAY_OF_WEEK) + 5) % 7)))
        add(Calendar.WEEK_OF_YEAR, -3)
    }
    val currentWeekStartMillis = currentWeekStartCalendar.timeInMillis

    val startCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(2022, Calendar.JANUARY, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val endCalendar = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // The end is day 1 of the month after the current one. Because the loop compares with <=,
        // that next month is included.
        add(Calendar.MONTH, 1)
    }

    val monthCursor = Calendar.getInstance(Locale.getDefault()).apply {
        timeInMillis = startCalendar.timeInMillis
    }

    while (monthCursor.timeInMillis <= endCalendar.timeInMillis) {
        val year = monthCursor.get(Calendar.YEAR)
        val month0 = monthCursor.get(Calendar.MONTH)
        val monthTitle = monthFormatter.format(monthCursor.time)
        val daysInMonth = monthCursor.getActualMaximum(Calendar.DAY_OF_MONTH)
        monthCursor.set(Calendar.DAY_OF_MONTH, 1)
        // Uses the same Monday-first mapping to count the blank cells before day 1. A month
        // starting on Sunday gets six.
        val firstWeekday = (monthCursor.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val isCurrentMonth = year == todayYear && month0 == todayMonth0
        val dateStates = ArrayList<CalendarDateState>()

        repeat(firstWeekday) {
            dateStates.add(CalendarDateState(day = null, practiceDone = false))
        }

        var totalMonthPracticeSeconds = 0L
        // This key uses an unpadded 1-based month, for example "2024-3". It differs from the
        // padded yyyy-MM-dd date keys.
        val monthSessionCount = sessionCountByMonth["$year-${month0 + 1}"] ?: 0

        for (day in 1..daysInMonth) {
            monthCursor.set(Calendar.DAY_OF_MONTH, day)
            val dateKey = dateFormatter.format(monthCursor.time)
            val practiceSeconds = practicedSecondsByDate[dateKey] ?: 0L
            val practiceMinutes = TimeUnit.SECONDS.toMinutes(practiceSeconds)
            // Without per-date seconds, only practicedDates marks a day done. With seconds, either
            // source marks it done.
            val done = if (practicedSecondsByDate.isEmpty()) dateKey in practicedDates else dateKey in practicedDates || practiceSeconds > 0
            val practiceDuration = if (practicedSecondsByDate.isEmpty()) {
                // A fixed 30-minute placeholder duration is shown for done days when no seconds
                // are known.
                if (done) 30L else 0L
            } else {
                practiceMinutes
            }
            totalMonthPracticeSeconds += practiceSeconds
            val isToday = isCurrentMonth && day == todayDay
            val isFuture = !isToday && monthCursor.timeInMillis > today.timeInMillis
            // Only past dates that fall before the cutoff week's Monday are locked. Future dates
            // never are.
            val isLocked = blurLockedDatesForNonPlus && !isFuture && monthCursor.timeInMillis < currentWeekStartMillis

            dateStates.add(
                CalendarDateState(
                    day = day,
                    practiceDone = done,
                    practiceDuration = practiceDuration,
                    practicePendingDuration = practiceSeconds,
                    isToday = isToday,
                    isFuture = isFuture,
                    isLocked = isLocked
                )
            )
        }

        // A non-positive cellsPerRow falls back to 7, which keeps the modulo below from dividing
        // by zero.
        val requiredLimit = if (cellsPerRow > 0) cellsPerRow else 7
        // Pads the last row to a full row. With 2 blanks and 31 days (33 cells) and 7 per row, 2
        // cells are added to make 35. A grid that is already full gets 0.
        val extra = (requiredLimit - dateStates.size % requiredLimit) % requiredLimit
        repeat(extra) {
            dateStates.add(CalendarDateState(day = null, practiceDone = false))
        }

        monthItems.add(
            CalendarMonthItem(
                titleMonth = monthTitle,
                month0 = month0,
                year = year,
                sessionCount = monthSessionCount,
                totalPracticeTime = totalMonthPracticeSeconds,
                days = dateStates
            )
        )

        // Resetting to day 1 before adding a month keeps the cursor at midnight on day 1, so the
        // comparison with endCalendar stays exact.
        monthCursor.set(Calendar.DAY_OF_MONTH, 1)
        monthCursor.add(Calendar.MONTH, 1)
    }

    return monthItems
}

private fun previewSampleMonths(
    count: Int = 3
): List<CalendarMonthItem> = buildCalendarMonthItems().takeLast(count)

@Preview
@Composable
private fun PreviewTrackingCalendarContentLight() {
    MaterialTheme {
        TrackingCalendarContent(previewSampleMonths())
    }
}
