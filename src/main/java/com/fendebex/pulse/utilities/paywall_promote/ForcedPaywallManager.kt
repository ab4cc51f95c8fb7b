/*
 * Decides whether a forced paywall may be shown. It skips the paywall when there is no network,
 * when the user has the wearable flag, when one was already shown today, when the stored plus flag
 * is set, or when one was shown this session. Callers add to two stored counters with
 * setAppOpenCount and setDonePracticeCount, and shouldShowForcedPaywall reads them modulo 5 and 3.
 * A true result has already saved the time and set the App session flag, so the caller must then
 * show the paywall, and later checks fail until a new session on a new calendar day.
 */
package com.fendebex.pulse.utilities.paywall_promote

import android.content.Context
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.NetworkUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import java.util.Calendar

class ForcedPaywallManager(private val context: Context) {
    private val LAST_FORCED_DAY = "last_forced_paywall_day"
    private val PRESSED_DONE_AFTER_SAVE_PRACTICE = "pressed_done_after_save_for_paywall"
    private val OPEN_COUNT_FOR_PAYWALL = "open_count_for_forced_paywall"
    private val LAST_FORCED_PAYWALL_TIME: String = "last_forced_paywall_time"

    fun hasSeenForcedPaywallToday(): Boolean {
        val lastShownTimestamp = SharedPreferencesUtils.getLong(
            context, LAST_FORCED_PAYWALL_TIME, 0L
        )

        // Zero is the default for a missing key, so it means the paywall was never recorded as
        // shown.
        if (lastShownTimestamp == 0L) return false

        val lastShownCalendar = Calendar.getInstance().apply {
            timeInMillis = lastShownTimestamp
        }

        val currentCalendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }

        // Checking both year and day of year, in the device's default time zone, keeps the same
        // day number in different years apart. For example, day 40 of one year and day 40 of the
        // next are not the same day.
        val sameYear = lastShownCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
        val sameDay =
            lastShownCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)

        return sameYear && sameDay
    }

    private fun isWearableOwner(): Boolean = ParseUtils().isAnyWearableUserFlag()

    fun setAppOpenCount() {
        val currentCount = SharedPreferencesUtils.getInt(context, OPEN_COUNT_FOR_PAYWALL, 0)
        SharedPreferencesUtils.setInt(context, OPEN_COUNT_FOR_PAYWALL, currentCount + 1)
    }

    private fun isEvery5thTimeAppOpen(): Boolean {
        val count = SharedPreferencesUtils.getInt(context, OPEN_COUNT_FOR_PAYWALL, 0)
        // A stored count of 0 also passes, so this trigger fires before any open is counted. After
        // five calls to setAppOpenCount the count is 5, and 5 % 5 == 0 fires it again.
        return count % 5 == 0
    }

    fun setDonePracticeCount() {
        val currentCount = SharedPreferencesUtils.getInt(context, PRESSED_DONE_AFTER_SAVE_PRACTICE, 0)
        SharedPreferencesUtils.setInt(context, PRESSED_DONE_AFTER_SAVE_PRACTICE, currentCount + 1)
    }

    private fun isEvery3rdTimePressedDonePractice(): Boolean {
        val count = SharedPreferencesUtils.getInt(context, PRESSED_DONE_AFTER_SAVE_PRACTICE, 0)
        // This works like the open counter: counts 0, 3, 6 and so on pass. It only matters when
        // the caller passes isDonePressed.
        return count % 3 == 0
    }

    /**
     * The triggers are tried in order after all the blocking checks, and the first match wins.
     * None of them increments a counter, so the counters only change through the two setter
     * methods.
     */
    fun shouldShowForcedPaywall(isAfterWhatsNewScreen: Boolean = false, isDonePressed: Boolean = false): Boolean {
        if (!NetworkUtils.isNetworkAvailable(context)) return false
        if (isWearableOwner()) return false
        if (hasSeenForcedPaywallToday()) return false
        if (SharedPreferencesUtils.getBoolean(context, "is_plus_user", false)) return false
        if (App.sessionForcedPaywallShown) return false

        // Show paywall if any trigger applies
        when {
            isAfterWhatsNewScreen -> {
                recordForcedPaywallShown()
                App.sessionForcedPaywallShown = true
                return true
            }

            isEvery3rdTimePressedDonePractice() && isDonePressed -> {
                recordForcedPaywallShown()
                App.sessionForcedPaywallShown = true
                return true
            }

            isEvery5thTimeAppOpen() -> {
                recordForcedPaywallShown()
                App.sessionForcedPaywallShown = true
                return true
            }
            else -> return false
        }
    }

    /**
     * This stores the current wall-clock time, which hasSeenForcedPaywallToday compares by
     * calendar day.
     */
    fun recordForcedPaywallShown() {
        val currentTimeMillis = System.currentTimeMillis()
        SharedPreferencesUtils.setLong(
            context, LAST_FORCED_PAYWALL_TIME, currentTimeMillis
        )
    }
}
