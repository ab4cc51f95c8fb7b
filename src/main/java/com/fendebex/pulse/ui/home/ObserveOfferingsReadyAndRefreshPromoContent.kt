/*
 * Collects the offerings-ready flow into a collector bound to this fragment, suspending for as
 * long as collection runs.
 */
package com.fendebex.pulse.ui.home

import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager

internal suspend fun HomeFragment.observeOfferingsReadyAndRefreshPromoContent() {
    PaywallSubscriptionManager.offeringsReady.collect(OfferingsReadyCollector(this))
}
