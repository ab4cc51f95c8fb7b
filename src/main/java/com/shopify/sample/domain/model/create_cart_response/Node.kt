/*
 * Pairs one Merchandise with an Int quantity; equality compares both fields.
 */
package com.shopify.sample.domain.model.create_cart_response

data class Node(
    val merchandise: Merchandise,
    val quantity: Int
)
