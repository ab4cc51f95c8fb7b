package com.shopify.sample.domain.model.create_cart_response

/**
 * amount is the decimal text the cart answer sends, e.g. "19.99".
 */
data class Price(
    val amount: String,
    val currencyCode: String
)
