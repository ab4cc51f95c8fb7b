/*
 * Single-method callback that delivers cart pricing, which may be null.
 */
package com.shopify.sample.core.pricing

fun interface ShopifyCartPricingCallback {
    fun onResult(pricing: ShopifyCartPricing?)
}
