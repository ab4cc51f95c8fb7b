/*
 * Wraps exactly one non-null CartCreate as this type's only field.
 */
package com.shopify.sample.domain.model.create_cart_response

data class Data(
    val cartCreate: CartCreate
)
