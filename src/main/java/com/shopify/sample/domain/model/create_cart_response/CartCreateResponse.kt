/*
 * Top level of the cart creation answer, whose data may be null.
 */
package com.shopify.sample.domain.model.create_cart_response

data class CartCreateResponse(
    val data: Data?
)
