/*
 * Immutable value holder for an optional display price, product title and ctaText string.
 */
package com.fendebex.home.v4.viewmodel

import com.fendebex.home.v4.model.product.FeaturedProductDisplayPrice

/**
 * Every property defaults to null, so callers may leave out any of them.
 */
data class SubscriptionProductCardContent(
    val displayPrice: FeaturedProductDisplayPrice? = null,
    val productTitle: String? = null,
    val ctaText: String? = null
)
