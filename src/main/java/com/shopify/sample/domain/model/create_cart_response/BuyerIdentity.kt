/*
 * Holds a buyer's country code and email, both required non-null strings.
 */
package com.shopify.sample.domain.model.create_cart_response

data class BuyerIdentity(
    val countryCode: String,
    val email: String
)
