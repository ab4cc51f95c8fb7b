package com.fendebex.pulse.ui.metronome

import androidx.lifecycle.lifecycleScope
import com.revenuecat.purchases.PackageType
import com.fendebex.commons.R
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.SubscriptionEligibilityChecker
import com.fendebex.pulse.ui.subscriptions.new_paywall.fetchAllOfferings
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionInfoUtils {
    companion object {
        const val MONTHLY_LOWER_BOUND = 0.99
        const val MONTHLY_UPPER_BOUND = 1.04
        val ANNUAL_LOWER_BOUND = 0.99
        val ANNUAL_UPPER_BOUND = 1.10


    /**
     * Only the last two callback values are filled; title, trial days and billed-together are
     * always empty strings.
     */
    fun fetchTitleAndPrice(callBack: (title: String, freeTrialDays: String, billedTogether: String, monthlyPriceFromAnnual: String, monthlyPrice: String) -> Unit, activity: MainActivity) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Both coroutines are tied to the activity lifecycle and are cancelled with it.
            PaywallSubscriptionManager.fetchAllOfferings { packageMap, revenueCatException ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    // The callback runs on Main. When packageMap is null it is never called, so
                    // callers get no failure signal.
                    if (packageMap != null) callBack(
                        "",
                        "",
                        "",
                        RevenueCatUtils.getMonthlyPriceFromAnnual(packageMap) ?: "",
                        RevenueCatUtils.getMonthlyPrice(packageMap) ?: ""
                    )
                }
            }
        }
    }



    /**
         * Calculates and returns an estimated annual cost based on the provided package type and price.
         *
         * If the given package type is [PackageType.ANNUAL], [PackageType.SIX_MONTH],
         * [PackageType.THREE_MONTH], [PackageType.TWO_MONTH], [PackageType.MONTHLY],
         * or [PackageType.WEEKLY], an approximate annual price is returned.
         * Otherwise, zero is returned.
         *
         * @param type The type of subscription package.
         * @param price The price for the package in its given billing cycle.
         * @return The estimated annual cost as a [Double].
         */
        fun annualCost(type: PackageType, price: Double): Double {
            // Examples: six-month at 30.0 gives 60.0, and weekly at 2.0 gives 104.0. Any type not
            // listed gives 0.0, the same result as a free package.
            return when (type) {
                PackageType.ANNUAL -> price
                PackageType.SIX_MONTH -> price * 2
                PackageType.THREE_MONTH -> price * 4
                PackageType.TWO_MONTH -> price * 6
                PackageType.MONTHLY -> price * 12
                PackageType.WEEKLY -> price * 52
                else -> 0.00
            }
        }




        fun defaultSubscriptionTitle(): String {
            // Trial-eligible users get a wearable-specific or generic trial header. Everyone else
            // gets the upgrade promo title.
            if (SubscriptionEligibilityChecker.isTrialEligibility()) {
                if (ParseUtilities.isAnyWearableUserFlag(App.instance().applicationContext)) {
                    val header =
                        App.instance().getString(R.string.PAYWALL_HEADER_TITLE_WEARABLE)
                    return header!!
                } else {
                    val header =
                        App.instance().getString(R.string.TRIALS_BANNER_TITLE_OPTION_ONE)
                    return header!!
                }
            }
            val header =
                App.instance().getString(R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)
            return header!!
        }
    }

}
