/*
 * Pairs a RevenueCat Offering with an optional second Offering and three optional discount
 * strings, all defaulting to null.
 */
package com.fendebex.pulse.utilities.subscriptions

import com.revenuecat.purchases.Offering

class SbSubscriptionOffering(
    val offering: Offering,
    val originOffering: Offering? = null,
    val discountTitle: String? = null,
    val discountTrialTitle: String? = null,
    val discountBadgeTitle: String? = null
)
