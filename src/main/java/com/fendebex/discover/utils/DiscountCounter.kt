/*
 * Shows a once-per-second countdown of days, hours, minutes and seconds in pairs of one-digit
 * TextViews on a discover-screen item view. When the time runs out, it asks the adapter to remove
 * the discount card. Both entry points store their coroutine in the one shared jobScope, so
 * starting either one cancels any countdown already running from either. Each entry point first
 * checks the active marketing campaign and hides its timer view instead of counting when that
 * campaign is not a countdown. The loop runs on the main dispatcher, so it writes to the views on
 * the UI thread.
 */
package com.fendebex.discover.utils

import android.view.View
import android.widget.TextView
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.util.gone
import com.fendebex.discover.R
import com.fendebex.discover.ui.mainscreen.DiscoverAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object DiscountCounter {
    /**
     * The handle of the countdown that is currently running. Each start cancels it and then
     * replaces it, so a new call stops an earlier one even if the other method started it.
     */
    var jobScope: Job? = null

    /**
     * Pads 0–9 with a leading zero so callers can always read characters 0 and 1. Values of 100 or
     * more give three characters and only the first two are shown, so 123 days displays as "12".
     */
    private fun prefixZeroIfSingleDigit(value: Int): String {
        return if (value < 10) "0${value}" else "${value}"
    }

    /**
     * remainingTime is an absolute end time in epoch milliseconds. Example: an end time 90,061,000
     * ms away becomes 90,060,000 after the first decrement, which is 1 day, 1 hour, 1 minute and 0
     * seconds, shown as 01 01 01 00.
     */
    fun startCounter(adapter: DiscoverAdapter, itemView: View, remainingTime: Long) {
        jobScope?.cancel()
        // The wall clock is read only here and never again. If the end time has already passed,
        // the loop never runs, so no digits are written and removeDiscountCard is not called.
        var timeLeft = remainingTime - System.currentTimeMillis()
        val INTERVAL_OF_ONE_SEC: Long = 1000
        val activeCampaign = MarketingCampaign.activeCampaign
        // A null campaign falls through, and the counter still runs.
        if (activeCampaign != null && !activeCampaign.isCountdown) {
            itemView.findViewById<View>(R.id.discount_voucher_timer).gone()
            return
        }

        jobScope = GlobalScope.launch(Dispatchers.Main) {
            async {
                while (timeLeft > 0) {
                    if (!isActive) return@async
                    // The second is subtracted before the digits are shown, so the first frame is
                    // already one second below the remaining time.
                    timeLeft -= INTERVAL_OF_ONE_SEC

                    // The durations are in milliseconds: oneMinute is 60,000, hourMin is 3,600,000
                    // and oneDay is 86,400,000.
                    val seconds: Long = 60
                    val oneMinute: Long = seconds * 1000
                    val hourMin: Long = seconds * oneMinute
                    val oneDay: Long = hourMin * 24

                    var remainder = timeLeft

                    var days = remainder / oneDay
                    remainder %= oneDay

                    var hours = remainder / hourMin
                    remainder %= hourMin

                    var minutes = remainder / oneMinute
                    remainder %= oneMinute

                    var secs = remainder / 1000

                    if (days < 0) {
                        this.cancel()
                        days = 0L
                        hours = 0L
                        minutes = 0L
                        secs = 0L
                    }

                    // Character 0 of each padded value goes to the left TextView and character 1
                    // to the right one.
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_days_left_number).text =
                        prefixZeroIfSingleDigit(days.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_days_right_number).text =
                        prefixZeroIfSingleDigit(days.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_hours_left_number).text =
                        prefixZeroIfSingleDigit(hours.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_hours_right_number).text =
                        prefixZeroIfSingleDigit(hours.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_minutes_left_number).text =
                        prefixZeroIfSingleDigit(minutes.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_minutes_right_number).text =
                        prefixZeroIfSingleDigit(minutes.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_seconds_left_number).text =
                        prefixZeroIfSingleDigit(secs.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_seconds_right_number).text =
                        prefixZeroIfSingleDigit(secs.toInt()).toCharArray()[1].toString()

                    // The end check comes after this pause, so the final 00 frame stays on screen
                    // for about a second before the card is removed.
                    delay(INTERVAL_OF_ONE_SEC)

                    // Countdown finished after this tick: drop the card and stop counting
                    if (timeLeft <= 0) {
                        // The card is removed first and the coroutines are cancelled afterwards,
                        // so the loop does not tick again after removal.
                        adapter.removeDiscountCard()
                        jobScope?.cancel()
                        this.cancel()
                        jobScope?.cancel()
                    }
                }
            }
        }
    }

    /**
     * Works the same way as startCounter but writes to the veiled-state layout's digit views and
     * hides timerOnVeiledState instead. Because it shares jobScope, it cannot run alongside
     * startCounter.
     */
    fun startCounterOnVeiledState(adapter: DiscoverAdapter, itemView: View, remainingTime: Long) {
        jobScope?.cancel()
        var timeLeft = remainingTime - System.currentTimeMillis()
        val INTERVAL_OF_ONE_SEC: Long = 1000
        val activeCampaign = MarketingCampaign.activeCampaign
        if (activeCampaign != null && !activeCampaign.isCountdown) {
            itemView.findViewById<View>(R.id.timerOnVeiledState).gone()
            return
        }

        jobScope = GlobalScope.launch(Dispatchers.Main) {
            async {
                while (timeLeft > 0) {
                    if (!isActive) return@async
                    timeLeft -= INTERVAL_OF_ONE_SEC

                    val seconds: Long = 60
                    val oneMinute: Long = seconds * 1000
                    val hourMin: Long = seconds * oneMinute
                    val oneDay: Long = hourMin * 24

                    var remainder = timeLeft

                    var days = remainder / oneDay
                    remainder %= oneDay

                    var hours = remainder / hourMin
                    remainder %= hourMin

                    var minutes = remainder / oneMinute
                    remainder %= oneMinute

                    var secs = remainder / 1000

                    if (days < 0) {
                        this.cancel()
                        days = 0L
                        hours = 0L
                        minutes = 0L
                        secs = 0L
                    }

                    itemView.findViewById<TextView>(R.id.tvDaysLeftNumber).text =
                        prefixZeroIfSingleDigit(days.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tvDaysRightNumber).text =
                        prefixZeroIfSingleDigit(days.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tvHoursLeftNumber).text =
                        prefixZeroIfSingleDigit(hours.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tvHoursRightNumber).text =
                        prefixZeroIfSingleDigit(hours.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tvMinutesLeftNumber).text =
                        prefixZeroIfSingleDigit(minutes.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tvMinutesRightNumber).text =
                        prefixZeroIfSingleDigit(minutes.toInt()).toCharArray()[1].toString()

                    itemView.findViewById<TextView>(R.id.tvSecondsLeftNumber).text =
                        prefixZeroIfSingleDigit(secs.toInt()).toCharArray()[0].toString()
                    itemView.findViewById<TextView>(R.id.tvSecondsRightNumber).text =
                        prefixZeroIfSingleDigit(secs.toInt()).toCharArray()[1].toString()

                    // As in startCounter, the pause comes before the end check, so the last frame
                    // is visible for one more second.
                    delay(INTERVAL_OF_ONE_SEC)

                    // Countdown finished after this tick: drop the card and stop counting
                    if (timeLeft <= 0) {
                        // The card is removed and then both the outer job and this async child are
                        // cancelled, which ends the loop.
                        adapter.removeDiscountCard()
                        jobScope?.cancel()
                        this.cancel()
                        jobScope?.cancel()
                    }
                }
            }
        }
    }
}
