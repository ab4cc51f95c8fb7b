/*
 * Converts between milliseconds, seconds and minutes using whole-number division, so conversions
 * to larger units drop any remainder.
 */
package com.fendebex.commons.util

object ConvertUtils {
  /**
   * Dividing by 60 before 1000 still truncates the same way: 119999 ms gives 1 minute.
   */
  fun milliSecondToMinute(millisecond: Long): Int = (((millisecond / 60) / 1000).toInt())
  fun milliSecondToSecond(millisecond: Long): Int = ((millisecond / 1000).toInt())
  fun secondToMilliSecond(second: Int): Long = second * 1000L
  fun minuteToMilliSecond(minute: Int): Long = minute * 60 * 1000L
  fun minutesToSecond(minutes: Int): Int = 60 * minutes
}
