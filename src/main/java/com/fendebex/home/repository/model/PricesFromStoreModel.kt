/*
 * Price texts for display, with a default discount badge.
 */
package com.fendebex.home.repository.model

data class PricesFromStoreModel(
    val originalPrice: String = "",
    val discountedPrice: String = "",
    val discountBadgeTitle: String? = "-50%"
)
