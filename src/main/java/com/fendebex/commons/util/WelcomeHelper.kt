/*
 * Builds greeting strings for the home screen and the end-of-session screens from the device clock
 * and the user's profile dates. getHomeGreetingText is the main path. It first asks
 * getSpecialOccasionGreeting for a birthday, anniversary or fixed holiday message and returns that
 * if there is one; otherwise it joins a time-of-day greeting, an optional user name and a practice
 * line. The practice line is either a prompt to practice, with a night wording from 20:00 to
 * before 5:00, or one of four praise titles picked by an index shared by all instances. Hours and
 * dates are read through Calendar.getInstance() in the default time zone.
 */
package com.fendebex.commons.util

import android.content.Context
import com.fendebex.commons.R
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

/**
 * Helper class with methods which allow to get a specific welcome message,
 * depending on the current date and time.
 * It can also get a special occasion message if some exists.
 */
class WelcomeHelper {
  companion object {
    private val HOME_PRACTICE_GREETING_COUNT = 4

    /**
     * Drawn once on first use and then fixed for the life of the process, so every call shows the
     * same praise title. Its range comes from HOME_PRACTICE_GREETING_COUNT, which matches the four
     * titles listed in getRandomPracticeGreetingForHome.
     */
    private val homeGreetingRandomIndex by lazy {
      (0 until HOME_PRACTICE_GREETING_COUNT).random()
    }
  }

  /**
   * Maps the current hour to a morning (5–11), afternoon (12–17) or evening (18–23 and 0–4)
   * string.
   */
  fun getGreetingMessage(context: Context): String {
    Calendar.getInstance()
      .run {
        val hour = get(Calendar.HOUR_OF_DAY)
        return when {
          hour in 5..11 -> context.getString(R.string.GREETING_TIMES_MORNING) // good morning
          hour in 12..17 -> context.getString(R.string.GREETING_TIMES_AFTERNOON) // good afternoon
          hour in 18..23 -> context.getString(R.string.GREETING_TIMES_EVENING) // good evening
          hour in 0..4 -> context.getString(R.string.GREETING_TIMES_EVENING) // good evening
          else ->
            "Hey,\n" + context.getString(R.string.EXAMPLE_APP_NOTIFICATION_SCHEDULE_TITLE)
        }
      }
  }

  /**
   * The day splits at 11:30 rather than noon: 11:29 gives the morning session text and 11:30 the
   * afternoon one. 18:00–19:59 is evening, and 20:00 through 4:59 falls to the night text.
   */
  fun getGreetingMessageForEndSession(context: Context): String {
    Calendar.getInstance().let { calendar ->
      val hour = calendar.get(Calendar.HOUR_OF_DAY)
      val min = calendar.get(Calendar.MINUTE)
      return when {
        (hour == 11 && min >= 30) || (hour in 12..17) ->
          context.getString(R.string.AFTERNOON_PRACTICE_SESSION) // good afternoon
        (hour in 5..10) || (hour == 11 && min < 30) ->
          context.getString(R.string.MORNING_PRACTICE_SESSION) // good morning
        (hour in 18..19) ->
          context.getString(R.string.EVENING_PRACTICE_SESSION) // good evening
        else ->
          context.getString(R.string.NIGHT_PRACTICE_SESSION) // good night
      }
    }
  }

  /**
   * Same buckets as getGreetingMessageForEndSession but read from startDate. A session started at
   * 19:50 and ended after 20:00 still gets the evening text.
   */
  fun getGreetingMessageForEndSessionWithDate(context: Context, startDate: Date): String {
    Calendar.getInstance().let { calendar ->
      calendar.time = startDate
      val hour = calendar.get(Calendar.HOUR_OF_DAY)
      val min = calendar.get(Calendar.MINUTE)
      return when {
          (hour == 11 && min >= 30) || (hour in 12..17) ->
            context.getString(R.string.AFTERNOON_PRACTICE_SESSION) // good afternoon
          (hour in 5..10) || (hour == 11 && min < 30) ->
            context.getString(R.string.MORNING_PRACTICE_SESSION) // good morning
          (hour in 18..19) ->
            context.getString(R.string.EVENING_PRACTICE_SESSION) // good evening
          else ->
            context.getString(R.string.NIGHT_PRACTICE_SESSION) // good night
        }
    }
  }

  /**
   * Inclusive at 20:00 and exclusive at 5:00: 20:00 and 4:59 give true, 5:00 gives false.
   */
  fun isBetween8PMAnd5AM(): Boolean {
    val currentHour = Calendar.getInstance().run {
      get(Calendar.HOUR_OF_DAY)
    }
    return currentHour >= 20 || currentHour < 5
  }

  fun getPracticeGreetingOnHome(context: Context, hasPracticedToday: Boolean): String {
    return if (hasPracticedToday) {
      getRandomPracticeGreetingForHome(context)
    } else {
      // takeIf yields the daytime prompt id unless the night window holds; otherwise the elvis
      // operator falls back to the night variant.
      context.getString(
        R.string.HOME_MOTIVATIONAL_TO_PRACTICE.takeIf { !isBetween8PMAnd5AM() }
          ?: R.string.HOME_MOTIVATIONAL_TO_PRACTICE_NIGHT
      )
    }
  }

  fun getRandomPracticeGreetingForHome(context: Context): String {
    val possibleGreetingList = listOf(
      context.getString(R.string.HOME_PRACTICE_SESSION_NICE_EFFORT_TITLE),
      context.getString(R.string.HOME_PRACTICE_SESSION_GREAT_JOB_TITLE) + ".",
      context.getString(R.string.HOME_PRACTICE_SESSION_NICE_WORK_TITLE) + ".",
      context.getString(R.string.HOME_PRACTICE_SESSION_YOURE_ON_FIRE_TITLE) + "."
    )

    // Only the last three titles get a period appended. coerceIn keeps the shared index inside the
    // list if the list ever has fewer entries than HOME_PRACTICE_GREETING_COUNT.
    return possibleGreetingList[homeGreetingRandomIndex.coerceIn(possibleGreetingList.indices)]
  }

  fun getHomeGreetingText(
    context: Context,
    isRegistered: Boolean,
    userName: String?,
    hasPracticedToday: Boolean,
    userBirthday: Date?,
    userCreatedAt: Date?
  ): String {
    val specialOccasionGreeting = getSpecialOccasionGreeting(
      context,
      isRegistered,
      userName,
      userBirthday,
      userCreatedAt
    )
    // A special occasion replaces the whole home text, practice line included.
    if (specialOccasionGreeting != null) {
      return specialOccasionGreeting
    }

    val greetingMessage = getGreetingMessage(context)
    val practiceGreetingMessage = getPracticeGreetingOnHome(context, hasPracticedToday)

    // The name is inserted only for registered users with a non-empty name, giving "<greeting>,
    // <name>.\n<practice line>". Otherwise the greeting is followed directly by the period.
    return if (isRegistered &&
      !userName.isNullOrEmpty()
    ) {
      "$greetingMessage, $userName.\n$practiceGreetingMessage"
    } else {
      "$greetingMessage.\n$practiceGreetingMessage"
    }
  }

  /**
   * Checks in a fixed order and returns the first match: birthday (registered users only), then
   * sign-up anniversary, then fixed holidays. Returns null when none applies. Each check compares
   * only month and day, and each string gets ", <name>" or an empty insert as its last argument.
   */
  private fun getSpecialOccasionGreeting(
    context: Context,
    isRegistered: Boolean,
    userName: String?,
    userBirthday: Date?,
    userCreatedAt: Date?
  ): String? {
    val mainTodayCalendar = Calendar.getInstance()

    val currentDate = Date()
    val todayCalendar = Calendar.getInstance().apply { time = currentDate }

    // Check for birthday
    if (isRegistered && userBirthday != null) {
      val userBirthdayCalendar = Calendar.getInstance().apply { time = userBirthday }

      // The year is ignored, so the birthday matches every year; a 29 February birthday matches
      // only in leap years.
      if (userBirthdayCalendar[Calendar.MONTH] == todayCalendar[Calendar.MONTH] &&
        userBirthdayCalendar[Calendar.DAY_OF_MONTH] == todayCalendar[Calendar.DAY_OF_MONTH]
      ) {
        val userNameInsertText = if (userName.isNullOrEmpty()) "" else ", $userName"
        return context.getString(
          R.string.SPECIAL_OCCASION_HAPPY_BIRTHDAY_TITLE,
          userNameInsertText
        )
      }
    }

    // Check for anniversary
    if (userCreatedAt != null) {
      val userCreatedAtCalendar = Calendar.getInstance().apply { time = userCreatedAt }

      if (userCreatedAtCalendar[Calendar.MONTH] == todayCalendar[Calendar.MONTH] &&
        userCreatedAtCalendar[Calendar.DAY_OF_MONTH] == todayCalendar[Calendar.DAY_OF_MONTH]
      ) {
        // Whole calendar years since sign-up. Signing up three years ago on this month and day
        // gives 3, which picks the plural text with 3 as its first argument. On the sign-up day
        // itself the difference is 0, so the holiday check runs instead.
        val anniversaryDifferenceInYears = todayCalendar[Calendar.YEAR] - userCreatedAtCalendar[Calendar.YEAR]
        if (anniversaryDifferenceInYears > 0) {
          val userNameInsertText = if (userName.isNullOrEmpty()) "" else ", $userName"
          return if (anniversaryDifferenceInYears == 1) {
            context.getString(
              R.string.SPECIAL_OCCASION_HAPPY_ANNIVERSARY_SINGULAR_TITLE,
              userNameInsertText
            )
          } else {
            context.getString(
              R.string.SPECIAL_OCCASION_HAPPY_ANNIVERSARY_PLURAL_TITLE,
              anniversaryDifferenceInYears,
              userNameInsertText
            )
          }
        }
      }
    }

    // Check for holidays and other special occasions (January is 0-month index)
    val (month, dayOfMonth) = todayCalendar[Calendar.MONTH] to todayCalendar[Calendar.DAY_OF_MONTH]
    // A birthday or anniversary found earlier wins over a holiday on the same day.
    val specialOccasion = when {
      month == 0 && dayOfMonth == 1 -> R.string.SPECIAL_OCCASION_HAPPY_NEW_YEAR_TITLE
      month == 1 && dayOfMonth == 14 -> R.string.SPECIAL_OCCASION_HAPPY_VALENTINES_DAY_TITLE
      month == 2 && dayOfMonth == 3 -> R.string.SPECIAL_OCCASION_WORLD_HEARING_DAY_TITLE
      month == 9 && dayOfMonth == 31 -> R.string.SPECIAL_OCCASION_HAPPY_HALLOWEEN_TITLE
      month == 11 && dayOfMonth == 25 -> R.string.SPECIAL_OCCASION_MERRY_CHRISTMAS_TITLE
      else -> null
    }

    // Holiday strings get the same name insert; a format string without a placeholder for it
    // ignores the extra argument.
    return specialOccasion?.let {
      val userNameInsertText = if (userName.isNullOrEmpty()) "" else ", $userName"
      context.getString(specialOccasion, userNameInsertText)
    }
  }
}
