/*
 * Runs a once-per-second countdown on the main thread that writes the remaining days, hours,
 * minutes and seconds as separate digits into an item view, then asks the adapter to remove the
 * discount card when time runs out. startCounter takes an absolute end time in epoch milliseconds
 * and turns it into a remaining duration. It returns early and hides the timer block when the
 * active campaign is not a countdown. Otherwise the launched job is kept in jobScope so it can be
 * cancelled from outside. prefixZeroIfSingleDigit supplies the two-character strings whose
 * characters fill each digit view.
 */
package com.fendebex.app.discover.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.mainscreen.DiscoverAdapter
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.util.gone
import java.util.concurrent.TimeUnit.DAYS
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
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
     * Holds only the job from the latest startCounter call, because each call overwrites it.
     * Cancelling it stops the loop at the next delay or isActive check.
     */
    var jobScope: Job? = null
    fun startCounter(
        adapter: DiscoverAdapter,
        itemView: View,
        remainingTime: Long
    ){
        val intervalOfOneSec = 1000L
        // remainingTime is an absolute timestamp, so an end time 10_000 ms after now gives 10_000
        // here.
        var timeLeftInMillis = remainingTime - System.currentTimeMillis()
        // campaigns without countdown hide the timer
        val activeCampaign = MarketingCampaign.activeCampaign
        // A null campaign does not stop the counter. Only a campaign whose isCountdown equals
        // false hides the timer and skips the job.
        if(activeCampaign != null && activeCampaign.isCountdown == false) {
            itemView.findViewById<LinearLayoutCompat>(R.id.discount_voucher_timer)?.gone()
            return
        }

        jobScope = GlobalScope.launch(Dispatchers.Main) {
            async {
                //handle counter
                if(timeLeftInMillis <= 0) return@async
                do {

                    if (!isActive) return@async

                    // The value is decremented before it is shown, so 10_000 ms first displays 9
                    // seconds.
                    timeLeftInMillis -= intervalOfOneSec
                    // Each larger unit is removed from the smaller one. For example, 90_061_000 ms
                    // gives 1 day, 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and 90061 - 90060 = 1
                    // second.
                    val days = MILLISECONDS.toDays(timeLeftInMillis)
                    val hours =
                        MILLISECONDS.toHours(timeLeftInMillis) - DAYS.toHours(
                            MILLISECONDS.toDays(
                                timeLeftInMillis
                            )
                        )
                    val minutes = MILLISECONDS.toMinutes(timeLeftInMillis) - HOURS.toMinutes(
                        MILLISECONDS.toHours(
                            timeLeftInMillis
                        )
                    )
                    val seconds = MILLISECONDS.toSeconds(timeLeftInMillis) - MINUTES.toSeconds(
                        MILLISECONDS.toMinutes(
                            timeLeftInMillis
                        )
                    )

                    var updatedDays = days
                    var updatedHours = hours
                    var updatedMinutes = minutes
                    var updatedSeconds = seconds

                    if (days < 0) {
                            updatedDays = 0
                            updatedHours = 0
                            updatedMinutes = 0
                            updatedSeconds = 0
                            cancel()
                    }
                    // Index 0 is the tens digit and index 1 the units digit of the padded string,
                    // for example "07" gives "0" and "7". Views missing from this layout are
                    // skipped by the safe call.
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_days_left_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedDays.toInt()).toCharArray()[0].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_days_right_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedDays.toInt()).toCharArray()[1].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_hours_left_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedHours.toInt()).toCharArray()[0].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_hours_right_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedHours.toInt()).toCharArray()[1].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_minutes_left_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedMinutes.toInt()).toCharArray()[0].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_minutes_right_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedMinutes.toInt()).toCharArray()[1].toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_seconds_left_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedSeconds.toInt()).toCharArray()[0].toString()

                    }
                    itemView.findViewById<TextView>(R.id.tv_home_discount_counter_seconds_right_number)?.let {
                        it.text =
                            prefixZeroIfSingleDigit(updatedSeconds.toInt()).toCharArray()[1].toString()
                    }

                    // Suspends without blocking the main thread and is where a cancelled job
                    // stops.
                    delay(intervalOfOneSec)

                } while(timeLeftInMillis > 0)

                // Reached only after the loop has counted down past zero while the job was still
                // active.
                adapter.removeDiscountCard()
                this@launch.cancel()
                cancel()
                this@launch.cancel()

            }

        }
    }

    /**
     * Pads single digits, so 7 becomes "07" while 42 stays "42".
     */
    private fun prefixZeroIfSingleDigit(value: Int): String {
        if (value < 10) {
            return "0$value"
        }
        return value.toString()

    }
}
