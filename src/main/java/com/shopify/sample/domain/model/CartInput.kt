/*
 * Groups cart lines, buyer identity and discount codes into one cart input.
 */
package com.shopify.sample.domain.model

data class CartInput(
    val lines: List<CartItemRequest>,
    val buyerIdentity: BuyerIdentity,
    val discountCodes: List<String>
)
