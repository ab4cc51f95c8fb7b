/*
 * Pairs the created Cart with a list of user errors typed as Any.
 */
package com.shopify.sample.domain.model.create_cart_response

data class CartCreate(
    val cart: Cart,
    val userErrors: List<Any>
)
