package com.fendebex.pulse.ui.email_verification_alert.util

import android.util.Log
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App

/**
 * Inputs are a snapshot: the shown date stored on success is never read back here, so only a new
 * instance sees it.
 */
class VerificationAlertManager(
    private val accountCreationDate: Long,
    private val isEmailVerified: Boolean,
    private val lastVerificationAlertShownDate: Long?,
    private val higherPriorityAlertActive: Boolean
) {
    private val oneWeekInMillis = 7 * 24 * 60 * 60 * 1000L
    /**
     * 30*24*60*60 still fits an Int, and *1000L makes the result Long: 2,592,000,000 ms, which
     * would overflow Int.
     */
    private val oneMonthInMillis = 30 * 24 * 60 * 60 * 1000L

    /**
     * Determines whether the email verification alert should be shown based on specific rules.
     */
    fun shouldShowVerificationAlert(): Boolean {
        Log.d("MC_", "accountCreatedDate=$accountCreationDate | verified=$isEmailVerified | lastAlertShown=$lastVerificationAlertShownDate | higherAlert=$higherPriorityAlertActive")
        // Rule 1: Don't show if email is already verified
        if (isEmailVerified) {
            return false
        }

        val currentTime = System.currentTimeMillis()

        // Rule 2: Don't show if account was created less than a week ago
        if ((currentTime - accountCreationDate) < oneWeekInMillis) {
            // A creation date in the future gives a negative gap, so it also suppresses the alert.
            return false
        }

        // Rule 3: Don't show if a more important (high priority) alert is currently active
        if (higherPriorityAlertActive) {
            return false
        }

        // Rule 4: Don't show if the alert was shown less than a month ago
        if (lastVerificationAlertShownDate != null &&
            (currentTime - lastVerificationAlertShownDate) < oneMonthInMillis
        ) {
            // A null date means the alert was never shown, so this rule passes.
            return false
        }

        // Update lastVerificationAlertShownDate in SharedPreferences
        SharedPreferencesUtils.setLong(App.instance().applicationContext, "lastVerificationAlertShownDate", System.currentTimeMillis())

        // If all conditions pass, show the alert
        return true
    }
}
