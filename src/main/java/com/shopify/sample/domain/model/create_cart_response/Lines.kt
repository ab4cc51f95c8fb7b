package com.shopify.sample.domain.model.create_cart_response

/**
 * The cart's lines, as the cart answer lists them under nodes.
 */
data class Lines(
    val nodes: List<Node>
)
