/*
 * Extension functions on Date. The day comparisons ignore time of day by comparing year, then day
 * of year, in the default calendar and time zone. The remaining functions shift a date by calendar
 * days or measure the time between two dates.
 */
package com.fendebex.commons.util

import android.text.format.DateUtils
import java.util.Calendar
import java.util.Date

//Checking for two dates when it falls in the same day.
fun Date.isAfterOrOn(date: Date): Boolean {
    val calendar1 = Calendar.getInstance()
    calendar1.time = this
    val year1 = calendar1[Calendar.YEAR]
    val dayOfYear1 = calendar1[Calendar.DAY_OF_YEAR]

    val calendar2 = Calendar.getInstance()
    calendar2.time = date
    val year2 = calendar2[Calendar.YEAR]
    val dayOfYear2 = calendar2[Calendar.DAY_OF_YEAR]

    // Example: 31 Dec 2023 against 1 Jan 2024 gives year1 < year2, so the result is false even
    // though day 365 is greater than day 1.
    return year1 > year2 || (year1 == year2 && dayOfYear1 >= dayOfYear2)
}

fun Date.isBeforeOrOn(date: Date): Boolean {
    val calendar1 = Calendar.getInstance()
    calendar1.time = this
    val year1 = calendar1[Calendar.YEAR]
    val dayOfYear1 = calendar1[Calendar.DAY_OF_YEAR]

    val calendar2 = Calendar.getInstance()
    calendar2.time = date
    val year2 = calendar2[Calendar.YEAR]
    val dayOfYear2 = calendar2[Calendar.DAY_OF_YEAR]

    return ((year1 < year2) || (year1 == year2 && dayOfYear1 <= dayOfYear2))
}

fun Date.addDays(days: Int): Date {
    val calender = Calendar.getInstance()
    calender.time = this
    // Calendar.add carries across month and year ends, so 30 Jan plus 3 days gives 2 Feb.
    calender.add(Calendar.DAY_OF_MONTH, days)
    return calender.time
}

fun Date.subtractDays(days: Int): Date {
    return addDays(-days)
}

fun Date.noOfDaysFrom(date: Date): Int {
    // Integer division truncates toward zero: 36 hours apart gives 1, and −36 hours gives −1.
    return ((this.time - date.time) / (DateUtils.DAY_IN_MILLIS)).toInt()
}

fun Date.noOfMillisecondsFrom(date: Date): Int {
    return ((this.time - date.time)).toInt()
}
