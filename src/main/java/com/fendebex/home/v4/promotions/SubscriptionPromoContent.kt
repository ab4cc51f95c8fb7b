/*
 * Holds the subscription promo texts used by the fallback home row.
 */
package com.fendebex.home.v4.promotions

data class SubscriptionPromoContent(
    val title: String,
    val subtitle: String,
    val primaryButton: String,
    val secondaryButton: String
)
