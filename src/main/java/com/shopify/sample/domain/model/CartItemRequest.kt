/*
 * Names one merchandise id and its quantity; nothing here checks the quantity's range.
 */
package com.shopify.sample.domain.model

data class CartItemRequest(
    val merchandiseId: String,
    val quantity: Int
)
