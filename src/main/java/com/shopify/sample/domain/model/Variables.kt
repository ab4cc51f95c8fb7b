/*
 * Wraps a single CartInput so CartCreateRequest can carry it as its variables.
 */
package com.shopify.sample.domain.model

data class Variables(
    val input: CartInput
)
