/*
 * Dialog that either steers the user to rate the app or lets them only contact support, chosen by
 * the showRateButton flag in its arguments. It inflates dialog_leave_feedback and fills the
 * thank-you line. onViewCreated then wires the buttons, and every button dismisses the dialog
 * after its action. Play services availability decides the rate button's label and is passed on to
 * CommonUtils.rateApp.
 */
package com.fendebex.pulse.ui.appreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.emoji.widget.EmojiAppCompatTextView
import com.fendebex.commons.util.StringUtils
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.BaseDialogFragment
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.support.CustomerSupportUtils

// There are two use cases for this dialog,
// 1: showRateButton is set and users are prompted to rate the app on the respective marketplace.
// 2: Otherwise users can only contact support to give feedback.

class AppReviewDialog : BaseDialogFragment() {
    /**
     * Set only through newInstance(Boolean), which keeps it in the arguments bundle, so a fragment
     * recreated by the system keeps it too. False without arguments.
     */
    private val showRateButton: Boolean
        get() = arguments?.getBoolean(SHOW_RATE_BUTTON_KEY) ?: false

    companion object {
        private const val SHOW_RATE_BUTTON_KEY = "showRateButton"

        /**
         * Without arguments showRateButton reads false, giving the support-only variant.
         */
        @JvmStatic
        fun newInstance() = AppReviewDialog()

        @JvmStatic
        fun newInstance(showRateButton: Boolean) = AppReviewDialog().apply {
            arguments = Bundle().apply { putBoolean(SHOW_RATE_BUTTON_KEY, showRateButton) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_leave_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appFeedbackTitleTextView: TextView = view.findViewById(R.id.appFeedbackTitleSubTextTextView)
        val appFeedbackEmojiTextView: EmojiAppCompatTextView = view.findViewById(R.id.appFeedbackThankYouEmojiTextView)
        val appFeedbackButton: Button = view.findViewById(R.id.appFeedbackButton)
        val appFeedbackContactUsButton: Button = view.findViewById(R.id.appFeedbackContactUsButton)

        appFeedbackEmojiTextView.text =
            getString(com.fendebex.commons.R.string.LEAVE_FEEDBACK_THANKS, String(Character.toChars(0x2764)))

        // Checked once per view creation, with a null context counting as unavailable; the same
        // value feeds both the label and the click handler.
        val isGooglePlayServicesAvailable = context?.let { CommonUtils.checkPlayServicesAvailability(it) } ?: false

        // The title view is changed only in the else branch; in the rate variant it keeps the text
        // from the layout.
        if (showRateButton) {
            if (isGooglePlayServicesAvailable) {
                appFeedbackButton.text = getString(com.fendebex.commons.R.string.APP_RATING_PROMPT_TITLE_GOOGLE_PLAY)
            } else {
                appFeedbackButton.text = getString(com.fendebex.commons.R.string.LEAVE_FEEDBACK_AMAZON_RATE_OPTION)
            }

            appFeedbackButton.setOnClickListener {
                // If the fragment has no context when clicked, the rate call is skipped but the
                // dialog still dismisses.
                context?.let { ctx -> CommonUtils.rateApp(ctx, isGooglePlayServicesAvailable) }
                dismiss()
            }
            appFeedbackContactUsButton.setOnClickListener {
                CustomerSupportUtils.sendEmail(it.context)
                dismiss()
            }

        } else {
            // Support-only variant: the second button is hidden and the main button is reused for
            // contact. The header text goes through StringUtils.replaceIfContains with App Store
            // and Amazon.
            appFeedbackContactUsButton.visibility = View.GONE
            val feedback = getString(com.fendebex.commons.R.string.LEAVE_FEEDBACK_TABLEVIEW_HEADER)
            appFeedbackTitleTextView.text = StringUtils.replaceIfContains(feedback, "App Store", "Amazon")
            appFeedbackButton.text = getString(com.fendebex.commons.R.string.APP_REVIEW_PROMPT_CONTACT_US)
            appFeedbackButton.setOnClickListener {
                CustomerSupportUtils.sendEmail(it.context)
                dismiss()
            }

        }
    }
}
