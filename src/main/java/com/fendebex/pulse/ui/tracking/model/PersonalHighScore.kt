/*
 * Builds a practice-statistics snapshot from a JSON object and turns its numbers into display
 * strings. The constructor reads each count through getNonNegativeInt, so a missing, non-numeric
 * or negative value becomes 0. It parses the install date separately, leaving it null when absent
 * or unreadable. The formatting methods split minute totals into hours and minutes, and the
 * Context variants choose singular or plural words from string resources. The fields are public
 * vars, so later writes change what every getter returns.
 */
package com.fendebex.pulse.ui.tracking.model

import android.content.Context
import com.fendebex.commons.R
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.ranges.coerceAtLeast

class PersonalHighScore(personalHighScore: JSONObject) {

  var numberOfPracticeSessions: Int? = null

  var firstAppInstalledAt: Date? = null

  var totalPracticeSessionTimeInMinutes: Int? = null

  var longestPracticeStreak: Int? = null

  var totalMetronomePlayTimeInMinutes: Int? = null

  var learnVideosWatched: Int? = null

  var longestPracticeSessionInMinutes: Int? = null

  init {
    totalMetronomePlayTimeInMinutes = personalHighScore.getNonNegativeInt("totalMetronomePlayTimeInMinutes")
    learnVideosWatched = personalHighScore.getNonNegativeInt("learnVideosWatched")
    longestPracticeSessionInMinutes = personalHighScore.getNonNegativeInt("longestPracticeSessionInMinutes")
    numberOfPracticeSessions = personalHighScore.getNonNegativeInt("numberOfPracticeSessions")
    longestPracticeStreak = personalHighScore.getNonNegativeInt("longestPracticeStreak")
    firstAppInstalledAt = parseFirstAppInstalledAt(personalHighScore)
    totalPracticeSessionTimeInMinutes = personalHighScore.getNonNegativeInt("totalPracticeSessionTimeInMinutes")
  }


  fun getTotalPracticeHours(): String {
    // Integer division truncates, so 125 minutes gives "2".
    return (this.totalPracticeSessionTimeInMinutes?.div(60)).toString()
  }

  fun getTotalPracticeHoursMinutesString(): String {
    val totalMinutes = this.totalPracticeSessionTimeInMinutes ?: 0
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60

    // 125 minutes gives "2h 5m", 120 gives "2h", 45 gives "45m" and 0 gives "0m".
    return when {
      hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
      hours > 0 -> "${hours}h"
      else -> "${minutes}m"
    }
  }

  fun getTotalPracticeHoursMinutesStringLong(context: Context): String {
    val totalMinutes = this.totalPracticeSessionTimeInMinutes ?: 0
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return formatHoursMinutesLong(context, hours, minutes)
  }

  fun getTotalLearnVideoWatched(): String = this.learnVideosWatched?.toString() ?: ""

  fun getMetronomePlayTime(): String = this.totalMetronomePlayTimeInMinutes?.toString() ?: ""

  fun getFirstAppInstall(): String {
    val date = this.firstAppInstalledAt ?: return ""
    return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
  }

  fun getLongestPracticeSession(): String {
    // 90 minutes becomes 5400 seconds, which secondsToHour renders as "01:30"; zero returns the
    // plain "0" rather than "00:00".
    val minutes = this.longestPracticeSessionInMinutes ?: return "0"
    val inSeconds = minutes * 60
    return if (inSeconds == 0) "0" else inSeconds.secondsToHour()
  }

  fun getLongestPracticeSessionPlain(context: Context): String {
    val totalMinutes = this.longestPracticeSessionInMinutes ?: 0
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return formatHoursMinutesLong(context, hours, minutes)
  }


  /**
   * Each word is chosen from its own count, so 1 hour 1 minute uses both singular resources. With
   * 0 hours only the minute part appears, so 0 minutes gives "0" followed by the plural minute
   * word.
   */
  private fun formatHoursMinutesLong(context: Context, hours: Int, minutes: Int): String {
    val hourWord = context.getString(
      if (hours == 1) R.string.PRACTICE_TRACKING_TOTAL_HOUR else R.string.PRACTICE_TRACKING_TOTAL_HOURS
    )
    val minuteWord = context.getString(
      if (minutes == 1) R.string.PRACTICE_TRACKING_TOTAL_MINUTE else R.string.PRACTICE_TRACKING_TOTAL_MINUTES
    )

    return when {
        hours > 0 && minutes > 0 -> "$hours $hourWord $minutes $minuteWord"
        hours > 0 -> "$hours $hourWord"
        else -> "$minutes $minuteWord"
    }
  }

  private fun parseFirstAppInstalledAt(json: JSONObject): Date? {
    if (!json.has("firstAppInstalledAt")) return null

    // A JSON null comes back from opt as JSONObject.NULL rather than Kotlin null, so it matches no
    // branch below and falls through to the null result.
    val value = json.opt("firstAppInstalledAt") ?: return null

    // A Number is read as epoch milliseconds.
    return when (value) {
        is Date -> value
        is Number -> Date(value.toLong())
        // Tries the ISO timestamp first, then the short month-name date
        is String -> try {
            // The 'Z' is matched literally, so the parser's time zone is set to UTC
            // rather than the device's default time zone.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
        } catch (e: Exception) {
            // This fallback parses with the device's default time zone. If both patterns fail, the
            // date stays null.
            try {
                SimpleDateFormat("MMM d, yyyy", Locale.US).parse(value)
            } catch (e: Exception) {
                null
            }
        }
        else -> null
    }
  }

  fun getTotalPracticeSession(): String = this.numberOfPracticeSessions?.toString() ?: ""

  /**
   * Unlike the String getters, this returns the raw count and falls back to 0.
   */
  fun getLongestStreak(): Int = this.longestPracticeStreak ?: 0
}

/**
 * Any Number is truncated by toInt, so 3.9 becomes 3. A numeric string such as "5" is not a Number
 * and gives 0, as does a missing key.
 */
private fun JSONObject.getNonNegativeInt(key: String): Int {
  return (opt(key) as? Number)?.toInt()?.coerceAtLeast(0) ?: 0
}

/**
 * The receiver is in seconds. Leftover seconds are dropped and hours are not capped at 24, so
 * 90000 gives "25:00".
 */
fun Int.secondsToHour(): String {
  val hours = this / 3600
  val minutes = ((this % 3600) / 60)
  return String.format("%02d:%02d", hours, minutes)
}
