/*
 * Builds the short date label for one session. It returns a today or yesterday tag from resources,
 * or else an abbreviated month and day in the context's primary locale.
 */
package com.fendebex.pulse.ui.tracking.util.stats

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.fendebex.commons.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object GetSingleSessionDate {

    private const val SESSION_LIST_MONTH_DAY_PATTERN = "MMM d"

    fun getDateInFormatOfMonthDay(context: Context, practiceDate: LocalDate,): String{
        // LocalDate.now() uses the system default time zone, so the today and yesterday checks
        // follow the device clock and zone.
        val todayDate = LocalDate.now()
        return when (practiceDate) {
            todayDate -> context.getString(R.string.GENERAL_TIME_TAG_TODAY)
            todayDate.minusDays(1) -> context.getString(R.string.GENERAL_TIME_TAG_YESTERDAY)
                    else -> {
                val locale = context.currentLocale()
                // The first letter is title-cased in the same locale, so a lower-case month
                // abbreviation still starts with a capital.
                practiceDate.format(DateTimeFormatter.ofPattern(SESSION_LIST_MONTH_DAY_PATTERN, locale)).replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(locale) else char.toString()
                }
            }
        }
    }

    private fun Context.currentLocale(): Locale {
        // Takes the first locale from the resource configuration and falls back to the JVM default
        // when that list is empty.
        return ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()
    }
}
