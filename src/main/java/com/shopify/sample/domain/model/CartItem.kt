package com.shopify.sample.domain.model

import java.math.BigDecimal

/**
 * One line of the cart: a product variant, its unit price and how many of it. Lines are the same
 * line when they hold the same variant.
 */
data class CartItem(
    val productId: String,
    val productVariantId: String,
    val productTitle: String,
    val variantTitle: String,
    val price: BigDecimal,
    val quantity: Int,
    val image: String?,
    val displayCurrencyCode: String?
)
