/*
 * Produces a live "ends in" countdown string for a paywall, or null. Eligibility is decided under
 * remember. A LaunchedEffect loop then rewrites a mutable state once per second, which recomposes
 * the caller until the end time passes.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import kotlinx.coroutines.delay

@Composable
fun rememberCountdownText(
    isAnnualSelected: Boolean,
    endTimeMillis: Long?,
    campaign: MarketingCampaign?,
    context: Context
): String? {
    // With no campaign the window is zero days and the countdown flag is false, so nothing shows.
    val countdownDays = campaign?.countdownDays?.toInt() ?: 0
    val isCountdown = campaign?.isCountdown ?: false
    val currentTimeMillis = System.currentTimeMillis()
    // The countdown is only shown once the end time falls within the campaign's countdown window
    val isEligibleForCountdownDisplay = remember(isAnnualSelected, isCountdown, endTimeMillis, countdownDays) {
        // The countdown is eligible only when the end is at most countdownDays away; for example,
        // 3 days allows up to 259,200,000 ms. currentTimeMillis is not a remember key, so
        // eligibility is recomputed only when one of the listed keys changes.
        isAnnualSelected && isCountdown && endTimeMillis != null &&
                (endTimeMillis - currentTimeMillis) <= (countdownDays * 24 * 60 * 60 * 1000L)
    }

    val countdownText = remember { mutableStateOf<String?>(null) }

    // The effect restarts whenever eligibility or the end time changes, and the previous loop is
    // cancelled.
    LaunchedEffect(isEligibleForCountdownDisplay, endTimeMillis) {
        if (!isEligibleForCountdownDisplay || endTimeMillis == null) {
            countdownText.value = null
            return@LaunchedEffect
        }

        while (true) {
            val currentTime = System.currentTimeMillis()
            val timeLeftMillis = endTimeMillis - currentTime

            // Once the end time has passed, the text clears and the loop ends.
            if (timeLeftMillis <= 0) {
                countdownText.value = null
                break
            }

            val remainingMillis = timeLeftMillis

            // For example, 90,061,000 ms splits into 1d 1h 1m 1s. Zero parts are dropped, so
            // 3,600,000 ms gives "1h".
            val seconds = (remainingMillis / 1000) % 60
            val minutes = (remainingMillis / (1000 * 60)) % 60
            val hours = (remainingMillis / (1000 * 60 * 60)) % 24
            val days = remainingMillis / (1000 * 60 * 60 * 24)

            val timeBuilder = StringBuilder()
            if (days > 0) timeBuilder.append("${days}d ")
            if (hours > 0) timeBuilder.append("${hours}h ")
            if (minutes > 0) timeBuilder.append("${minutes}m ")
            if (seconds > 0) timeBuilder.append("${seconds}s")

            // Less than a second left: show the raw milliseconds
            val finalTimeString = if (timeBuilder.isEmpty()) {
                "${timeLeftMillis}ms"
            } else {
                timeBuilder.toString().trim()
            }

            val badgeTitle = campaign?.getBadgeTitle(context)
            val endsInText = context.getString(R.string.COUNT_DOWN_TIME_ENDS_IN)
            // The result is the localized prefix, a space, then the time.
            countdownText.value = endsInText + " " + finalTimeString

            delay(1000L)
        }
    }
    return countdownText.value
}
