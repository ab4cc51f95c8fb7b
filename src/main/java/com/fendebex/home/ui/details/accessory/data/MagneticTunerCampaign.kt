/*
 * Turns the active marketing campaign into banner state: text, color, optional gradient and a
 * delay until that state should be recomputed. current returns null unless a discount campaign
 * exists, is marked active for its unveiled title, has a banner title and end time, and has not
 * yet ended. Countdown campaigns get the theme color and, while the banner countdown is visible,
 * the remaining time is appended to the text.
 */
package com.fendebex.home.ui.details.accessory.data

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.CampaignGradient
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import kotlin.ranges.coerceAtLeast

data class MagneticTunerCampaign(
    val text: String,
    val color: Int,
    val nextRefreshDelayMillis: Long?,
    val gradient: CampaignGradient? = null
) {
    companion object {
        fun current(context: Context): MagneticTunerCampaign? {
            if (!MarketingCampaign.isAnyDiscountCampaignAvailable()) {
                return null
            }
            val campaign = MarketingCampaign.activeCampaign ?: return null
            if (MarketingCampaign.getMarketingCampaignActiveStatus(
                    context,
                    campaign.getDiscountUnVeiledTitle(context)
                ) != true
            ) {
                return null
            }

            val text = campaign.getDisplayBannerTitle(context) ?: return null
            val endTime = campaign.getEndTimeForCampaign() ?: return null
            var millisUntilEnd = endTime - System.currentTimeMillis()
            if (millisUntilEnd <= 0L) {
                return null
            }

            // Non-countdown campaigns use the half-opacity theme color.
            if (!campaign.isCountdown) {
                return MagneticTunerCampaign(
                    text = text,
                    color = campaign.halfOpacityColor,
                    nextRefreshDelayMillis = millisUntilEnd,
                    gradient = campaign.themeGradient
                )
            }

            val countdownDays = (campaign.countdownDays?.toLong() ?: 0L).coerceAtLeast(0L)
            // Length of the final stretch before the end, in milliseconds, taken from
            // countdownDays; null or negative days count as 0, so 2 days gives 172800000.
            val realtimeThreshold = countdownDays * 24L * 60L * 60L * 1000L

            // Append the remaining time to the banner text while the countdown is visible
            val bannerCountdownVisible = campaign.isBannerCountdownVisible(context)
            var bannerText = text
            if (bannerCountdownVisible) {
                // Example: 90061000 ms left gives 90061 s, which is 1 day, 1 h, 1 m and 1 s, so
                // the text is "1d 1h 1m 1s". Under one day the day part is dropped.
                val totalSeconds = millisUntilEnd / 1000L
                val totalDays = totalSeconds / 86400L
                val hours = (totalSeconds / 3600L) % 24L
                val minutes = (totalSeconds / 60L) % 60L
                val seconds = totalSeconds % 60L
                val formattedTime = buildString {
                    if (totalDays > 0) append("${totalDays}d ")
                    append("${hours}h ${minutes}m ${seconds}s")
                }
                bannerText =
                    "$bannerText ${context.getString(R.string.COUNT_DOWN_TIME_ENDS_IN)} $formattedTime."
            }

            // A visible countdown refreshes every second so the seconds stay current. Otherwise
            // the delay runs until the threshold: 5 days left with a 2-day threshold waits 3 days,
            // and inside the threshold the delay is clamped to 1000.
            millisUntilEnd = when {
                bannerCountdownVisible -> 1000L
                campaign.isCountdown -> (millisUntilEnd - realtimeThreshold).coerceAtLeast(1000L)
                else -> millisUntilEnd
            }

            return MagneticTunerCampaign(
                text = bannerText,
                color = campaign.themeColor,
                nextRefreshDelayMillis = millisUntilEnd,
                gradient = campaign.themeGradient
            )
        }
    }
}
