/*
 * One error in the cart answer: a message and its list of field strings.
 */
package com.shopify.sample.domain.model.create_cart_response

data class UserError(
    val field: List<String>,
    val message: String
)
