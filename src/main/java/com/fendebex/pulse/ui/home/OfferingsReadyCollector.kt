/*
 * Reacts to offerings-ready values: on true it syncs the home voucher discount, then refreshes
 * promo and product card content, in that order; false does nothing.
 */
package com.fendebex.pulse.ui.home

import kotlinx.coroutines.flow.FlowCollector

internal class OfferingsReadyCollector(
    private val homeFragment: HomeFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            homeFragment.syncHomeVoucherDiscountWithSharedPaywallCalculator()
            homeFragment.refreshSubscriptionPromoContent()
            homeFragment.refreshSubscriptionProductCardContent()
        }
    }
}
