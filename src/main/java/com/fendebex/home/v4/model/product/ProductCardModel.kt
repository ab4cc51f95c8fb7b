package com.fendebex.home.v4.model.product

/**
 * displayPrice and imageUrl have no default, so callers must pass them even when null.
 */
data class ProductCardModel(
    val id: String,
    val name: String,
    val nameColorAttr: Int? = null,
    val imageUrl: Int?,
    val subtitle: String,
    val displayPrice: FeaturedProductDisplayPrice?,
    val productTitle: String? = null,
    val ctaText: String? = null,
) {
    // Primary price text, or empty when no display price is set
    val price: String get() = displayPrice?.primaryText ?: ""
}
