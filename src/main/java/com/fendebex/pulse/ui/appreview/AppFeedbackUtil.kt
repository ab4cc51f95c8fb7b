/*
 * Decides when to ask for an app review and starts the review UI.
 * resetAppReviewPromptTriggersAndEnableIt writes the enable flag, the install time and zeroed
 * counters into shared preferences. registerTriggerChangeListener then watches those preferences:
 * on each change, the listener re-reads every counter and the install date. When all thresholds in
 * AppReviewConstants are met, it emits a request through AppReviewNavigatorEventHub.
 * showInAppReview runs the Play in-app review flow on a given activity.
 */
package com.fendebex.pulse.ui.appreview

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.TAG
import java.util.Calendar
import java.util.Date

class AppFeedbackUtil {

    // Same instance is needed to unregister the listener again
    private var triggerChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Adds n calendar days to the stored install time and reports whether that moment is at or
     * before now; a null context yields false.
     */
    private fun isCurrentDatePastNDaysFromInstallDate(context: Context?, n: Int): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (context != null) {
            // A missing install date reads as 0, the epoch, so without a stored date the check
            // passes for any realistic n.
            val installDateMillies = SharedPreferencesUtils.getLong(
                context,
                "app_installed_date",
                0L
            )
            val installDate = Date(installDateMillies)
            val calendar = Calendar.getInstance()
            calendar.time = installDate
            // Example: installed at noon on day 1 with n = 7 gives noon on day 8, and the method
            // returns true from that instant on.
            calendar.add(Calendar.DATE, n)
            return calendar.timeInMillis <= currentTimeMillis
        } else {
            return false
        }
    }

    /**
     * Re-arms the prompt: enables it, restarts the day count from now and zeroes the open count
     * and all five interaction counters the listener sums.
     */
    fun resetAppReviewPromptTriggersAndEnableIt(context: Context){
        SharedPreferencesUtils.setBoolean(context, "app_review_prompt_enabled", true)
        SharedPreferencesUtils.setLong(
            context,
            "app_installed_date",
            System.currentTimeMillis()
        )
        SharedPreferencesUtils.setInt(
            context,
            "app_opened_count",
            0
        )
        SharedPreferencesUtils.setInt(
            context,
            "metronome_stopped",
            0
        )
        SharedPreferencesUtils.setInt(
            context,
            "song_successfully_created",
            0
        )
        SharedPreferencesUtils.setInt(
            context,
            "song_successfully_edited",
            0
        )
        SharedPreferencesUtils.setInt(
            context,
            "setlist_successfully_created",
            0
        )
        SharedPreferencesUtils.setInt(
            context,
            "setlist_successfully_edited",
            0
        )
    }

    fun registerTriggerChangeListener(context: Context) {
        val listener = getOnSharedPreferenceChangeListener(context)
        triggerChangeListener = listener
        SharedPreferencesUtils.registerOnSharedPreferenceChangeListener(
            context,
            listener
        )
    }

    fun unregisterTriggerChangeListener(context: Context) {
        // Does nothing when no listener is stored; the field is cleared first, so a repeated call
        // is a no-op.
        val listener = triggerChangeListener ?: return
        triggerChangeListener = null
        SharedPreferencesUtils.unregisterOnSharedPreferenceChangeListener(
            context,
            listener
        )
    }

    /**
     * The changed key only decides the delay flag, so any write to the watched preferences,
     * counter increments included, re-evaluates all criteria.
     */
    private fun getOnSharedPreferenceChangeListener(context: Context): SharedPreferences.OnSharedPreferenceChangeListener {
        return SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            val appOpenedCount = sharedPreferences.getInt(
                "app_opened_count",
                0
            )
            val metronomeStoppedCount = sharedPreferences.getInt(
                "metronome_stopped",
                0
            )
            val songCreatedCount = sharedPreferences.getInt(
                "song_successfully_created",
                0
            )
            val songEditedCount = sharedPreferences.getInt(
                "song_successfully_edited",
                0
            )
            val setListCreatedCount = sharedPreferences.getInt(
                "setlist_successfully_created",
                0
            )
            val setListEditedCount = sharedPreferences.getInt(
                "setlist_successfully_edited",
                0
            )
            val isDaysInstalledCriterionMet = isCurrentDatePastNDaysFromInstallDate(
                context,
                AppReviewConstants.numberOfDaysInstalledBeforeTrigger
            )
            val isFeedbackEnabled: Boolean = sharedPreferences.getBoolean("app_review_prompt_enabled", false)

            // Example: opened 3 times, installed 8 days ago, enabled, metronome stopped 2 times
            // and 3 songs created gives 2 + 3 = 5 interactions, so 3, 7 and 5 are all met and a
            // request is emitted. The open count is its own threshold and is not in the sum.
            if (appOpenedCount >= AppReviewConstants.numberOfTimesAppOpenedBeforeTrigger &&
                isDaysInstalledCriterionMet
                && isFeedbackEnabled
                && metronomeStoppedCount + songCreatedCount + songEditedCount + setListEditedCount + setListCreatedCount >= AppReviewConstants.numberOfUserInteractionsBeforeTrigger
            ) {
                // criteriaMet is always true here; showWithDelay is true only when the write that
                // fired the listener was to metronome_stopped.
                AppReviewNavigatorEventHub.emitShowAppReview(true, key == "metronome_stopped")
            }
        }
    }

    fun showHowDoYouFeelDialog(context: Context?, supportFragmentManager: FragmentManager, title: String) {
        val smilingEmoji = String(Character.toChars(0x1F603))
        val frowningEmoji = String(Character.toChars(0x1F614))
    }

    private fun showAppReviewPrompt(supportFragmentManager: FragmentManager, showRateButton: Boolean) {
        AppReviewDialog.newInstance(showRateButton)
            .show(supportFragmentManager, "appReviewDialog")
    }

    /**
     * Requests a ReviewInfo asynchronously and launches the review flow on the same activity only
     * if that request succeeds; failures are only logged.
     */
    fun showInAppReview(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener {
                        // The result of the review flow is ignored
                    }
                } else {
                    // Log the failure
                    Log.d(
                        TAG,
                        "App feedback error ${task.exception}"
                    )
                }
            }
        } catch (e: IllegalArgumentException) {
            // Logged at debug level only when the exception carries a message.
            e.localizedMessage?.let { Log.d(TAG, it) }
        }
    }
}
