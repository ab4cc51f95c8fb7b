/*
 * Pairs a query string with Variables, whose input field carries the CartInput.
 */
package com.shopify.sample.domain.model

data class CartCreateRequest(
    val query: String,
    val variables: Variables
)
