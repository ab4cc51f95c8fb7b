/*
 * Each function passes its first argument straight to the Date extension of the same name and adds
 * no logic of its own. @JvmStatic lets Java code call the functions on DateUtils directly instead
 * of through INSTANCE.
 */
package com.fendebex.commons.util

import java.util.Date

/**
 * The Date extensions of DateUtils.kt in call form, for callers that write DateUtils.addDays(date, 1).
 */
object DateUtils {

    @JvmStatic
    fun isAfterOrOn(date: Date, other: Date): Boolean = date.isAfterOrOn(other)

    @JvmStatic
    fun isBeforeOrOn(date: Date, other: Date): Boolean = date.isBeforeOrOn(other)

    @JvmStatic
    fun addDays(date: Date, days: Int): Date = date.addDays(days)

    @JvmStatic
    fun subtractDays(date: Date, days: Int): Date = date.subtractDays(days)

    @JvmStatic
    fun noOfDaysFrom(date: Date, other: Date): Int = date.noOfDaysFrom(other)

    @JvmStatic
    fun noOfMillisecondsFrom(date: Date, other: Date): Int = date.noOfMillisecondsFrom(other)
}
