package com.shopify.sample.domain.model

import java.math.BigDecimal

/**
 * The cart's lines, in the order they were added.
 */
class Cart(private val items: List<CartItem>) {

    fun cartItems(): List<CartItem> = items

    /** Sum of unit price times quantity over all lines. */
    fun totalPrice(): BigDecimal =
        items.fold(BigDecimal.ZERO) { total, item -> total + item.price * BigDecimal(item.quantity) }

    fun totalQuantity(): Int = items.sumOf { it.quantity }
}
