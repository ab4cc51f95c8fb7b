package com.shopify.sample.core.pricing

/**
 * Raw Shopify Cart pricing fields.
 */
data class ShopifyCartPricing(
    val subtotalAmount: Float,
    val currencyCode: String?,
    val discountAmount: Float,
    val hasDiscountCodeAllocation: Boolean,
    val productId: String? = null
)
