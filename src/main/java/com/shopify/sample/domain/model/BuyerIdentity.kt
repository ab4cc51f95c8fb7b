/*
 * Holds a buyer's optional email and required country code for a cart's input.
 */
package com.shopify.sample.domain.model

data class BuyerIdentity(
    val email: String?,
    val countryCode: String
)
