/*
 * Single-method callback that delivers a discount snapshot, which may be null.
 */
package com.shopify.sample.core.pricing

fun interface ShopifyDiscountSnapshotCallback {
    fun onResult(snapshot: ShopifyDiscountSnapshot?)
}
