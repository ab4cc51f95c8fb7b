/*
 * Bundles buyer identity, checkout URL, discount codes, id and lines into one immutable value.
 */
package com.shopify.sample.domain.model.create_cart_response

data class Cart(
    val buyerIdentity: BuyerIdentity,
    val checkoutUrl: String,
    val discountCodes: List<DiscountCode>,
    val id: String,
    val lines: Lines
)
