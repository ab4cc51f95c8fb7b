/*
 * Helpers for a date and time picker and for practice time labels: a shake animation, calendar-day
 * checks against the device clock, index lookups that match a timestamp's hour, minute or AM/PM
 * against picker values, and a display string prefixed with a today or yesterday tag. Every method
 * is stateless and builds a fresh Calendar or SimpleDateFormat in the default time zone on each
 * call. getDisplayFormattedTime uses isToday and isYesterday both to pick the pattern and to
 * choose the prefix.
 */
package com.fendebex.pulse.ui.tracking.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.fendebex.commons.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.utilities.CommonUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerUtils {

    fun shakeView(view: View) {
        // Set the animation parameters
        val animatorSet = AnimatorSet()
        // Nine keyframes per axis: X swings by 10 px each way, Y holds for two frames and then
        // jitters, and both end at 0 so the view returns to its resting position.
        val animator1 = ObjectAnimator.ofFloat(view, "translationX", -10f, 10f, -10f, 10f, -10f, 10f, -10f, 10f, 0f)
        val animator2 = ObjectAnimator.ofFloat(view, "translationY", 0f, 0f, -10f, 10f, -10f, 10f, -10f, 10f, 0f)
        animatorSet.playTogether(animator1, animator2)

        // Set the animation duration
        animatorSet.duration = 200

        // Start the animation
        animatorSet.start()
    }

    /**
     * Compares day-of-year and year in the default time zone, so the same date in another year is
     * not today.
     */
    fun isToday(timeInMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        val dayOfYear = calendar[Calendar.DAY_OF_YEAR]
        val year = calendar[Calendar.YEAR]

        val todayCalendar = Calendar.getInstance()
        todayCalendar.timeInMillis = System.currentTimeMillis()
        val dayOfYearToday = todayCalendar[Calendar.DAY_OF_YEAR]
        val yearToday = todayCalendar[Calendar.YEAR]

        return dayOfYear == dayOfYearToday && year == yearToday
    }

    /**
     * Matches only the calendar day before today, so on 1 January a timestamp from 31 December of
     * the previous year matches.
     */
    fun isYesterday(timeInMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        val dayOfYear = calendar[Calendar.DAY_OF_YEAR]
        val year = calendar[Calendar.YEAR]

        // Step back one day so that the year boundary is handled
        val yesterdayCalendar = Calendar.getInstance()
        yesterdayCalendar.timeInMillis = System.currentTimeMillis()
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1)
        val dayOfYearYesterday = yesterdayCalendar[Calendar.DAY_OF_YEAR]
        val yearYesterday = yesterdayCalendar[Calendar.YEAR]

        return (dayOfYear == dayOfYearYesterday
                && year == yearYesterday)
    }

    /**
     * Returns the position of the today tag in the day labels by exact string equality with the
     * resource text, or -1 when the array lacks it.
     */
    fun getDateLabel(days: Array<String>): Int {
        val today = App.instance().getString(R.string.GENERAL_TIME_TAG_TODAY)
        return days.indexOf(today)
    }

    fun getHourLabel(startedTime: Long, hours: Array<String>, is24Hours: Boolean): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startedTime
        // Values are padded to two digits to match the labels; in 12-hour mode Calendar.HOUR gives
        // 0 for noon and midnight, so 12:30 yields "00" and matches only an entry equal to "00".
        val hour = if (is24Hours) {
            calendar[Calendar.HOUR_OF_DAY].toString().padStart(2, '0')
        } else {
            calendar[Calendar.HOUR].toString().padStart(2, '0')
        }
        for ((index, value) in hours.withIndex()) {
            if (value == hour) {
                return index
            }
        }
        return -1 // Return -1 if not found
    }

    fun getMinLabel(startedTime: Long, minutes: Array<String>): Int {
        // The minute is formatted with pattern mm, so 14:05 gives "05", and the index of the first
        // equal entry is returned.
        val mDateFormat = SimpleDateFormat("mm", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startedTime
        val miliSecond: Long = startedTime
        for ((index, value) in minutes.withIndex()) {
            if (value == mDateFormat.format(miliSecond)) {
                return index
            }
        }
        return -1 // Return -1 if not found
    }

    /**
     * Returns 0 for AM and 1 for PM, as Calendar.AM_PM defines them.
     */
    fun getAMPMLabel(startedTime: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startedTime
        return calendar[Calendar.AM_PM]
    }

    fun getDisplayFormattedTime(context: Context, timeInMillis: Long): String {
        val today = context.getString(R.string.GENERAL_TIME_TAG_TODAY)
        val yesterday = context.getString(R.string.GENERAL_TIME_TAG_YESTERDAY)
        val is24HourFormat = CommonUtils.is24HourFormat(context)
        // A 24-hour setting prints 14:05; otherwise 02:05 PM, with the marker in US form because
        // every formatter below uses Locale.US.
        val timeFormat = if (is24HourFormat) "HH:mm" else "hh:mm a"

        // Today and yesterday show only the time because the day tag is prefixed later; older
        // timestamps get weekday, day and month, as in Tue 3 Sep 14:05.
        val dateTimeFormat = when {
            isToday(timeInMillis) -> SimpleDateFormat(timeFormat, Locale.US)
            isYesterday(timeInMillis) -> SimpleDateFormat(timeFormat, Locale.US)
            else -> SimpleDateFormat("EEE d MMM $timeFormat", Locale.US)
        }

        var practiceTimeString = dateTimeFormat.format(timeInMillis)

        practiceTimeString = when {
            isToday(timeInMillis) -> "$today $practiceTimeString"
            isYesterday(timeInMillis) -> "$yesterday $practiceTimeString"
            else -> practiceTimeString
        }

        return practiceTimeString
    }
}
