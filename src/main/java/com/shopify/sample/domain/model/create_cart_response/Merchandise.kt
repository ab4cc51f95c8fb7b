/*
 * Describes merchandise by id and title, with its price as a Price.
 */
package com.shopify.sample.domain.model.create_cart_response

data class Merchandise(
    val id: String,
    val price: Price,
    val title: String
)
