/*
 * Groups practice sessions into month-year summaries and formats a count of seconds as localized
 * duration text. groupSessionsByMonthYear buckets sessions under a title-cased month-year label.
 * It then sums each bucket's time as reported by TrackingManager.getTotalPracticeTimeWithoutPause
 * and passes that sum to formatDuration. formatDuration builds the text from the hours, minutes
 * and seconds unit strings in App's resources.
 */
package com.fendebex.pulse.ui.tracking.util.stats

import com.fendebex.commons.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.ui.tracking.model.stats.StatsAllSessionsModel
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

object GetGroupSessions {

    /**
     * Upper bound that formatDuration checks only when considerMaxTime is set. Any value above it
     * is shown as the fixed text 23, 59, 59 with their units and a trailing "+".
     */
    val sessionLimit = 86399

    fun groupSessionsByMonthYear(AllOldSessions: List<PracticeTrackingSession>): List<StatsAllSessionsModel> {
        val grouped = mutableMapOf<String, MutableList<PracticeTrackingSession>>()
        // The pattern uses the default locale, so the month abbreviation, and with it every group
        // key, changes with the device language.
        val formatter = DateTimeFormatter.ofPattern("MMM yyyy", Locale.getDefault())

        AllOldSessions.forEach {
            // Title-casing only the first character gives one capitalized label form in locales
            // that abbreviate months in lower case.
            val monthYear = formatter.format(it.resolvePracticeDate()).replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
            }

            // mutableMapOf keeps insertion order, so groups come out in the order their first
            // session appears in the input, not sorted by date.
            if (!grouped.containsKey(monthYear)) {
                grouped[monthYear] = mutableListOf(it)
            } else {
                grouped[monthYear]?.add(it)
            }
        }

        return grouped.map {
            val sessions = it.value
            val sessionsCount = sessions.size
            // A session without an end date passes null for both the duration and the end time,
            // and TrackingManager decides how to count it.
            val totalTime = sessions.sumOf { session ->
                TrackingManager.getTotalPracticeTimeWithoutPause(
                    session.events,
                    session.endDate?.let { endDate -> endDate.time - session.startDate.time },
                    session.startDate.time,
                    session.endDate?.time
                ).totalPlayTimeAsLong
            }
            val timeText = formatDuration(totalTime)
            StatsAllSessionsModel(it.key, sessions, sessionsCount, timeText)
        }
    }
    /**
     * Integer division truncates the millisecond difference to whole seconds, so 1999 ms gives 1.
     * An end before the start gives a negative value.
     */
    fun calculateDuration(startTime: Date, endTime: Date): Int {
        val durationInSeconds = (endTime.time - startTime.time) / 1000
        return durationInSeconds.toInt()
    }

    fun formatDuration(durationInSeconds: Long, considerMaxTime: Boolean = false): String {
        // The cap applies only when the caller opts in. Otherwise large values still break down
        // into hours above 23.
        if (considerMaxTime && durationInSeconds > sessionLimit) {
            return (23).toString() + App.instance().resources.getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS) + " " + (59).toString() + App.instance().resources.getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES) + " " + (59).toString() + App.instance().resources.getString(com.fendebex.commons.R.string.TIME_UNIT_SECONDS) + " " + "+"

        } else {
            // Worked example: 3725 gives hours 1, minutes 125 / 60 = 2 and seconds 5, so the text
            // reads 1, 2 and 5, each followed by its unit string.
            val hours = durationInSeconds / 3600
            val minutes = (durationInSeconds % 3600) / 60
            val seconds = durationInSeconds % 60

            val formattedDuration = StringBuilder()

            // Zero parts are skipped, so an input of 0 yields an empty string, and a value with
            // zero seconds keeps a trailing space.
            if (hours > 0)
                formattedDuration.append(hours.toString() + App.instance().getString(com.fendebex.commons.R.string.TIME_UNIT_HOURS) + " ")

            if (minutes > 0)
                formattedDuration.append(minutes.toString() + App.instance().getString(com.fendebex.commons.R.string.TIME_UNIT_MINUTES) + " ")

            if (seconds > 0)
                formattedDuration.append(seconds.toString() + App.instance().getString(com.fendebex.commons.R.string.TIME_UNIT_SECONDS))

            return formattedDuration.toString()
        }
    }

}
