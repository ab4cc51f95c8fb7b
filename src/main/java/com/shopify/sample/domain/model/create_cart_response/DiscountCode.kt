/*
 * Holds a discount code; applicable defaults to null when not supplied.
 */
package com.shopify.sample.domain.model.create_cart_response

data class DiscountCode(
    val code: String,
    val applicable: Boolean? = null
)
