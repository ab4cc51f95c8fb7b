/*
 * Provides date helpers built on epoch milliseconds and Calendar fields. Fixed-length millisecond
 * constants drive the week-age checks and daysSince. Two formatters turn dates into a UTC
 * timestamp string and a month-year label in the local time zone. The isSameDay overloads compare
 * calendar days in the default time zone, and the Date version wraps each date in a Calendar
 * before delegating.
 */
package com.fendebex.commons.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object SbTimeUtils {
    const val TWENTY_MIN_IN_MS: Long = 20 * 60 * 1000
    const val ONE_DAY_IN_MS: Long = 24 * 60 * 60 * 1000
    const val ONE_WEEK_IN_MS: Long = 7 * ONE_DAY_IN_MS

    fun oneWeekAgo(): Date {
        return Date(java.lang.System.currentTimeMillis() - ONE_WEEK_IN_MS)
    }

    fun isDateOlderThanAWeek(date: Date): Boolean {
        // The comparison is strict, so a date exactly one week old returns false.
        return java.lang.System.currentTimeMillis() - date.time > ONE_WEEK_IN_MS
    }

    fun dateAsString(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale("en_US_POSIX"))
        // UTC is set so that the literal Z suffix matches the printed time; for example, epoch 0
        // gives "1970-01-01T00:00:00Z".
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    fun currentDateAsString(): String {
        return dateAsString(Date())
    }

    fun isSameDayAsToday(anotherDate: Date?): Boolean {
        return anotherDate?.let { isSameDay(Date(), it) } ?: false
    }

    fun isSameDay(date1: Date?, date2: Date?): Boolean {
        if (date1 != null && date2 != null) {
            val cal1 = Calendar.getInstance()
            cal1.time = date1
            val cal2 = Calendar.getInstance()
            cal2.time = date2
            return isSameDay(cal1, cal2)
        } else {
            return false
        }
    }

    /**
     * Compares Calendar.ERA, YEAR and DAY_OF_YEAR, so both dates must fall on the same calendar
     * day.
     */
    fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
        return if (cal1 != null && cal2 != null) {
            cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(
                Calendar.DAY_OF_YEAR
            )
        } else {
            false
        }
    }

    fun daysSince(olderCal: Calendar, newerCall: Calendar): Long {
        // Integer division truncates toward zero, so dates 47 hours apart give 1, and a newer date
        // earlier than the older one gives a negative count.
        return (newerCall.timeInMillis - olderCal.timeInMillis) / ONE_DAY_IN_MS
    }

    fun dateAsMonthYearString(date: Date): String {
        val formatter = SimpleDateFormat("MMM yyyy")
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(date)
    }

    fun secondsInHours(seconds: Double): Double {
        // Divides by the 3600 seconds in an hour; for example, 5400 seconds gives 1.5.
        return seconds / 3600.0
    }
}
