/*
 * Wraps one Node of the cart answer as an edge.
 */
package com.shopify.sample.domain.model.create_cart_response

data class Edge(
    val node: Node
)
