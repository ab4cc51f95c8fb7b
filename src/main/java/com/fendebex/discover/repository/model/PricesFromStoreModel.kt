/*
 * Store price strings for display; the badge title defaults to "-50%" unless given.
 */
package com.fendebex.discover.repository.model

data class PricesFromStoreModel(
    val originalPrice: String = "",
    val discountedPrice: String = "",
    val discountBadgeTitle: String? = "-50%"
)
