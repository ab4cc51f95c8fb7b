/*
 * Decides when to ask the user for an app review, from an open counter and several timestamps kept
 * in shared preferences. setFirstAppOpenTimeAndIncreaseAppOpenCount records usage, and
 * checkAndTriggerReview reads it back to choose what to do. It can show the custom "send love"
 * dialog, go straight to the Play in-app review flow, or show nothing. The times of the last "send
 * love" tap, last native prompt and last "no thanks" tap push later prompts back by fixed windows.
 * Each outcome is reported to the caller through its callbacks and, for most paths, to Klaviyo.
 */
package com.fendebex.pulse.utilities.review_manager

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker.KlaviyoEvent
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker.KlaviyoEvent.APP_REVIEW_ATTEMPTED_SHOW_NATIVE
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker.KlaviyoEvent.APP_REVIEW_NO_THANKS
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker.KlaviyoEvent.APP_REVIEW_PROMPT_SHOWN
import com.fendebex.pulse.utilities.analytics.KlaviyoEventTracker.KlaviyoEvent.APP_REVIEW_SEND_LOVE
import com.fendebex.pulse.utilities.review_manager.ui.InAppReviewDialog
import java.util.concurrent.TimeUnit

class ReviewManager(
    private val context: AppCompatActivity,
    private val isTesting: Boolean = false
) {
    /**
     * When isTesting is set, Play Core's FakeReviewManager stands in for the real manager, so the
     * flow runs without the store review sheet.
     */
    private val reviewManager: com.google.android.play.core.review.ReviewManager = if (isTesting)
        FakeReviewManager(context)
    else
        ReviewManagerFactory.create(context)

    private fun isEligibleForReview(): Boolean {
        // A missing first-open time reads as 0, so the elapsed time is huge and the time check
        // passes; only the open count then gates. For example, first opened 8 days ago with 3
        // opens gives 8 days >= 7 and 3 >= 3, so the user is eligible.
        val firstOpenTime = SharedPreferencesUtils.getLong(context, KEY_FIRST_OPEN_TIME, 0L)
        val openCount = SharedPreferencesUtils.getInt(context, KEY_OPEN_COUNT, 0)
        val minUsageMillis = TimeUnit.DAYS.toMillis(getMinimumPassedDay())
        val isFirstOpenTimeValid = System.currentTimeMillis() - firstOpenTime >= minUsageMillis
        val isOpenCountValid = openCount >= getMinimumAppOpenCount()

        Log.d(TAG, "isFirstOpenTimeValid=$isFirstOpenTimeValid | isOpenCountValid?$openCount and $isOpenCountValid")

        return isFirstOpenTimeValid && isOpenCountValid
    }

    fun setFirstAppOpenTimeAndIncreaseAppOpenCount() {
        // 0 means "not recorded yet", so the first open time is written once and later calls only
        // increment the count.
        if (SharedPreferencesUtils.getLong(context, KEY_FIRST_OPEN_TIME, 0L) == 0L) {
            SharedPreferencesUtils.setLong(context, KEY_FIRST_OPEN_TIME, System.currentTimeMillis())
        }
        setAppOpenCount()
    }

    private fun setAppOpenCount() {
        val currentCount = SharedPreferencesUtils.getInt(context, KEY_OPEN_COUNT, 0)
        SharedPreferencesUtils.setInt(context, KEY_OPEN_COUNT, currentCount + 1)
    }

    fun getAppOpenCount(): Int {
        return SharedPreferencesUtils.getInt(context, KEY_OPEN_COUNT, 0)
    }

    /**
     * Both timestamps default to 0, so a user who never interacted is far outside both windows and
     * this returns false. Either window alone is enough to block: a "send love" tap within 390
     * days, or a native prompt within 130 days.
     */
    private fun hasRecentReviewInteraction(): Boolean {
        val lastReviewButtonPressTime = SharedPreferencesUtils.getLong(context, KEY_REVIEW_BUTTON_PRESS_TIME, 0L)
        val lastNativePromoteTime = SharedPreferencesUtils.getLong(context, KEY_LAST_NATIVE_PROMOTE_TIME, 0L)
        val daysAfterReviewClickedMillis = TimeUnit.DAYS.toMillis(getMinimumReviewClickedDays())
        val daysAfterNativeDialogShownMillis = TimeUnit.DAYS.toMillis(getMinimumNativeDialogShownDays())

        val currentTime = System.currentTimeMillis()
        val isReviewButtonPressRecent = (currentTime - lastReviewButtonPressTime) <= daysAfterReviewClickedMillis
        val isNativePromoteRecent = (currentTime - lastNativePromoteTime) <= daysAfterNativeDialogShownMillis

        Log.d(TAG, "isReviewButtonPressRecent?$isReviewButtonPressRecent | isNativePromoteRecent?$isNativePromoteRecent")

        return isReviewButtonPressRecent || isNativePromoteRecent
    }

    private fun setLastNativeReviewPromoteShown() {
        SharedPreferencesUtils.setLong(context, KEY_LAST_NATIVE_PROMOTE_TIME, System.currentTimeMillis())
    }

    private fun hasClickedNoThanksRecently(): Boolean {
        val lastNoThanksTime = SharedPreferencesUtils.getLong(context, KEY_LAST_NO_THANX_TIME, 0L)
        val daysAfterClickNoThx = TimeUnit.DAYS.toMillis(getMinimumDaysAfterClickNoThx())
        val currentTime = System.currentTimeMillis()

        Log.d(TAG, "last time clicked on no thanks = ${lastNoThanksTime}")

        // True when the last "no thanks" tap is at most 14 days old. A tap 10 days ago gives true;
        // with no tap recorded the stored time is 0 and this is false.
        return (currentTime - lastNoThanksTime) <= daysAfterClickNoThx
    }

    fun setLastNoThanksTime() {
        SharedPreferencesUtils.setLong(context, KEY_LAST_NO_THANX_TIME, System.currentTimeMillis())
    }

    private fun setLastTimeUserClicksOnSendLove() {
        SharedPreferencesUtils.setLong(context, KEY_REVIEW_BUTTON_PRESS_TIME, System.currentTimeMillis())
    }

    private fun shouldShowInAppReview(): Boolean {
        return isEligibleForReview() &&
                !hasRecentReviewInteraction() &&
                !hasClickedNoThanksRecently()
    }

    /**
     * Both steps are asynchronous: the review info must be fetched before the flow can be
     * launched. The second listener runs on completion whether or not the launch task succeeded.
     * So the native prompt time and the shown event are recorded either way. A failed request only
     * logs, leaving no timestamp, so the next check may try again.
     */
    private fun showNativeInAppReview() {
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { requestTask ->
            if (requestTask.isSuccessful) {
                val reviewInfo = requestTask.result
                val launchFlow = reviewManager.launchReviewFlow(context, reviewInfo)
                launchFlow.addOnCompleteListener {
                    Log.d(TAG, "called show native in-app review successfully")
                    setLastNativeReviewPromoteShown()
                    trackEventToKlaviyo(APP_REVIEW_PROMPT_SHOWN)
                }
            } else {
                Log.d(TAG, "the call to show native in app review was not successful")
            }
        }
    }

    /**
     * Test dialog only: its buttons show a toast or dismiss, and neither writes timestamps nor
     * tracks events.
     */
    fun showCustomInAppReviewForTesting() {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.IN_APP_REVIEW_DIALOG_TITLE))
            .setMessage(context.getString(R.string.IN_APP_REVIEW_DIALOG_DESCRIPTION))
            .setPositiveButton(context.getString(R.string.IN_APP_REVIEW_DIALOG_SEND_LOVE)) { dialog, _ ->
                Toast.makeText(context, "Review app", Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.SHOULD_REMIND_PRACTICE_OVERLAY_DISSMISS_TITLE)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showCustomPromote(sendLove: () -> Unit, noThanks: () -> Unit) {
        // Showing a fragment after state is saved throws. Here nothing is shown and noThanks runs
        // so the caller is still notified.
        if (!context.supportFragmentManager.isStateSaved) {
            // "Send love" starts the native flow before the caller's callback and the event. For
            // "no thanks", the dialog itself stores the no-thanks time before onClickedNo runs.
            InAppReviewDialog.newInstance(
                onAction = {
                    showNativeInAppReview()
                    sendLove()
                    trackEventToKlaviyo(APP_REVIEW_SEND_LOVE)
                },
                onClickedNo = {
                    noThanks()
                    trackEventToKlaviyo(APP_REVIEW_NO_THANKS)
                }
            ).show(context.supportFragmentManager, "")
        } else {
            noThanks()
        }
    }

    /**
     * The branches are checked in order. A fully eligible user gets the custom dialog. An eligible
     * user who tapped "no thanks" within 14 days gets the native flow directly. Everyone else gets
     * nothing, and noInAppReviewWillTrigger runs.
     */
    fun checkAndTriggerReview(
        clickedYes: () -> Unit,
        noInAppReviewWillTrigger: () -> Unit
    ) {
        if (shouldShowInAppReview()) {
            Log.d(TAG, "Passive condition passed, show custom dialog...")
            showCustomPromote(
                sendLove = {
                    clickedYes()
                    setLastTimeUserClicksOnSendLove()
                },
                noThanks = {
                    noInAppReviewWillTrigger()
                }
            )
            return
        }
        // first-time condition fails + clicked on no thanks recently: try show native in-app now
        if (isEligibleForReview() && !hasRecentReviewInteraction() && hasClickedNoThanksRecently()) {
            trackEventToKlaviyo(APP_REVIEW_ATTEMPTED_SHOW_NATIVE)
            Log.d(TAG, "Passive condition passed but clicked on no thanks recently, show native in-app...")
            showNativeInAppReview()
            // Runs right after the asynchronous native flow is started, not after it finishes, so
            // the caller continues while the review sheet may still appear.
            noInAppReviewWillTrigger()
            return
        } else {
            Log.d(TAG, "There wont be any in-app review to show.")
            noInAppReviewWillTrigger()
        }
    }

    // Configurable minimum values
    private fun getMinimumPassedDay(): Long {
        // Returned as Long because TimeUnit.DAYS.toMillis takes a long; 7 days is 604,800,000 ms.
        val minimumAppUsageDays = 7
        return minimumAppUsageDays.toLong()
    }

    private fun getMinimumAppOpenCount(): Int {
        val minimumAppOpenCount = 3
        return minimumAppOpenCount
    }

    private fun getMinimumReviewClickedDays() : Long {
        // Window after a "send love" tap during which no prompt of either kind is offered.
        val daysAfterClickSndLove = 390
        return daysAfterClickSndLove.toLong()
    }

    private fun getMinimumNativeDialogShownDays() : Long {
        // Window counted from completion of the native launch flow, not from whether the user
        // actually reviewed.
        val daysAfterNativeShown = 130
        return daysAfterNativeShown.toLong()
    }

    private fun getMinimumDaysAfterClickNoThx() : Long {
        // 2 weeks
        val daysAfterClickNoThx = 14
        return daysAfterClickNoThx.toLong()
    }

    /**
     * Unlike isEligibleForReview, an unrecorded first open returns false here instead of counting
     * as long ago.
     */
    fun has24HoursPassedSinceFirstOpen(): Boolean {
        val firstOpenTime = SharedPreferencesUtils.getLong(context, KEY_FIRST_OPEN_TIME, 0L)
        if (firstOpenTime == 0L) return false

        val currentTime = System.currentTimeMillis()
        // 86,400,000 fits in an Int and is widened to Long for the comparison.
        val oneDayInMillis = 24 * 60 * 60 * 1000
        return (currentTime - firstOpenTime) >= oneDayInMillis
    }

    /**
     * Every event is sent with the same single property marking the platform.
     */
    fun trackEventToKlaviyo(event: KlaviyoEvent) {
        KlaviyoEventTracker.trackEvent(event, mapOf("Operating system" to "Android"))
    }

    /**
     * InAppReviewDialog builds its own ReviewManager to call setLastNoThanksTime, so both share
     * these preference keys through the activity context.
     */
    companion object {
        private const val TAG = "MC_"
        private const val KEY_OPEN_COUNT = "open_count"
        private const val KEY_FIRST_OPEN_TIME = "first_open_time"
        private const val KEY_LAST_NATIVE_PROMOTE_TIME = "last_native_promote_time"
        private const val KEY_REVIEW_BUTTON_PRESS_TIME = "last_review_button_press_time"
        private const val KEY_LAST_NO_THANX_TIME = "last_no_thanks_click_time"
    }
}
