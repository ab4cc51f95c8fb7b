/*
 * Drives the discount banner on a details screen. startCounter checks the end time and the active
 * campaign's banner title, then styles the TextView from the campaign theme. It then either shows
 * a fixed title or starts a coroutine that rewrites the text once a second until the time runs
 * out. The running job is kept in jobScope so it can be cancelled, and the loop stops on its own
 * once its coroutine is no longer active.
 */
package com.fendebex.commons.campaigns.utils

import android.util.Log
import android.view.View
import android.widget.TextView
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.util.ColorsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object DetailsScreenDiscountCounter {
    /**
     * Holds the most recently launched countdown; each countdown call to startCounter overwrites
     * it, so only the newest job can be reached through it.
     */
    var jobScope: Job? = null

    fun startCounter(discountBanner: TextView, remainingTime: Long) {
        // remainingTime is an absolute epoch time in milliseconds; subtracting the current clock
        // gives the time left, which is zero or negative once the campaign has ended.
        var remainingTimeMilliSeconds = remainingTime - System.currentTimeMillis()

        val campaign = MarketingCampaign.activeCampaign
        val bannerTitle = campaign?.getDisplayBannerTitle(discountBanner.context)
        Log.d(
            "MC_",
            "detail banner campaignId=${campaign?.objectId} hasDisplayTitle=${bannerTitle != null} remainingMillis=$remainingTimeMilliSeconds countdownVisible=${
                campaign?.isBannerCountdownVisible(
                    discountBanner.context
                )
            }"
        )

        if (remainingTimeMilliSeconds <= 0L) {
            hideDiscountBanner(discountBanner)
            return
        }

        // Without a display title there is nothing to show, so the banner stays hidden even when
        // time remains.
        if (bannerTitle == null) {
            hideDiscountBanner(discountBanner)
            return
        }

        val themeGradient = MarketingCampaign.activeCampaign?.themeGradient
        // White text is used on a gradient background; otherwise the theme's text color attribute
        // is resolved against the view's context.
        discountBanner.setTextColor(
            if (themeGradient != null) {
                android.graphics.Color.WHITE
            } else {
                ColorsUtil.resolveColorInt(discountBanner.context, R.attr.SBTextColor)
            }
        )

        if (themeGradient != null) {
            discountBanner.background = themeGradient.bannerDrawable()
        } else {
            MarketingCampaign.activeCampaign
                ?.let { discountBanner.setBackgroundColor(it.halfOpacityColor) }
        }

        // A campaign without a countdown shows its title once; no coroutine is started and
        // jobScope is left unchanged.
        if (campaign == null || campaign.isCountdown == false) {
            discountBanner.text = bannerTitle
            discountBanner.visibility = View.VISIBLE
            return
        }

        // For countdown campaigns without a gradient, the full theme color replaces the
        // half-opacity background set above.
        if (themeGradient == null) {
            MarketingCampaign.activeCampaign
                ?.let { discountBanner.setBackgroundColor(it.themeColor) }
        }

        // The loop runs on the main dispatcher because it writes to the view; the nested async
        // inherits that dispatcher from the launch scope.
        jobScope = GlobalScope.launch(Dispatchers.Main) {
            async {
                while (remainingTimeMilliSeconds > 0) {

                    if (!isActive) {
                        return@async
                    }

                    // The second is subtracted before formatting, so the first tick already shows
                    // one second less than the time measured above.
                    remainingTimeMilliSeconds -= 1000L

                    val second = 1000L
                    val minute = second * 60
                    val hour = minute * 60
                    val day = hour * 24

                    // Integer division peels off whole units in turn: 90,061,000 ms gives 1 day,
                    // then 3,661,000 ms gives 1 h, 61,000 ms gives 1 m and 1,000 ms gives 1 s,
                    // shown as "1d 1h 1m 1s". With under a second left, the remainder truncates to
                    // zero, so the last tick shows "0h 0m 0s".
                    val remaining = remainingTimeMilliSeconds
                    var elapsedDays = remaining / day
                    val afterDays = remaining % day
                    var elapsedHours = afterDays / hour
                    val afterHours = afterDays % hour
                    var elapsedMinutes = afterHours / minute
                    val afterMinutes = afterHours % minute
                    var elapsedSeconds = afterMinutes / second


                    if (elapsedDays < 0) {
                        cancel()
                        elapsedDays = 0
                        elapsedHours = 0
                        elapsedMinutes = 0
                        elapsedSeconds = 0
                    }

                    // The day part is dropped when less than one full day remains, for example "5h
                    // 3m 12s".
                    val remainingCountdown =
                        if (elapsedDays > 0) {
                            "$elapsedDays" + "d $elapsedHours" + "h $elapsedMinutes" + "m $elapsedSeconds" + "s"
                        } else {
                            "$elapsedHours" + "h $elapsedMinutes" + "m $elapsedSeconds" + "s"
                        }

                    // The localized countdown suffix is added only when the campaign allows it;
                    // otherwise each tick writes the plain title again.
                    val displayText = if (campaign?.isBannerCountdownVisible(discountBanner.context) == true) {
                        "$bannerTitle ${
                            discountBanner.context.resources.getString(
                                R.string.COUNT_DOWN_TIME_ENDS_IN
                            )
                        } $remainingCountdown."
                    } else {
                        bannerTitle
                    }
                    discountBanner.text = displayText
                    discountBanner.visibility = View.VISIBLE

                    delay(1000)
                }

                // Reached when the time is used up: the banner is cleared and hidden, and both the
                // outer job and this coroutine are cancelled.
                hideDiscountBanner(discountBanner)

                jobScope?.cancel()

                cancel()

                jobScope?.cancel()
            }
        }
    }

    private fun hideDiscountBanner(discountBanner: TextView) {
        discountBanner.text = null
        discountBanner.visibility = View.GONE
    }
}
