package com.fendebex.pulse.ui.subscriptions

import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.RevenueCatUtils

import kotlinx.coroutines.flow.first

// Waits until the offerings are ready, then applies the discount percentage.
internal suspend fun setDiscountWhenOfferingsReady() {
    // first() suspends until a true value arrives and throws if the source ends without one.
    OfferingsReadyFilter(PaywallSubscriptionManager.offeringsReady)
        .first()
    RevenueCatUtils.setDiscountPercentage()
}
