/*
 * Holds the price text shown on product cards.
 */
package com.fendebex.home.v4.model.product

data class FeaturedProductDisplayPrice(
    val primaryText: String,
    val primaryStrikethrough: Boolean = false,
    val secondaryText: String? = null,
) {
    /**
     * True only when secondary text exists and the primary price is struck through.
     */
    val hasDiscount: Boolean get() = secondaryText != null && primaryStrikethrough
}
