/*
 * Immutable pair of price texts, both defaulting to empty strings.
 */
package com.fendebex.app.discover.repository.model

data class PricesFromStoreModel(
    val originalPrice: String = "",
    val discountedPrice: String = ""
)
