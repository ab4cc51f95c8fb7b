package com.shopify.sample.domain.repository

import com.shopify.sample.domain.model.Cart
import com.shopify.sample.domain.model.CartItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The one cart of the app, kept in memory. Items of the same variant share one line, whose quantity
 * adds up.
 */
object RealCartRepository : CartRepository {

    private val items = mutableListOf<CartItem>()
    private val subject = BehaviorSubject.createDefault(Cart(emptyList()))

    @Synchronized
    override fun addCartItem(item: CartItem) {
        val index = items.indexOfFirst { it.productVariantId == item.productVariantId }
        if (index < 0) {
            items.add(item)
        } else {
            items[index] = items[index].copy(quantity = items[index].quantity + item.quantity)
        }
        publish()
    }

    /**
     * Takes item.quantity off the variant's line; the line goes when nothing is left.
     */
    @Synchronized
    override fun removeCartItem(item: CartItem) {
        val index = items.indexOfFirst { it.productVariantId == item.productVariantId }
        if (index < 0) return
        val left = items[index].quantity - item.quantity
        if (left > 0) {
            items[index] = items[index].copy(quantity = left)
        } else {
            items.removeAt(index)
        }
        publish()
    }

    @Synchronized
    override fun cart(): Cart = Cart(items.toList())

    @Synchronized
    override fun clear() {
        items.clear()
        publish()
    }

    /** The current cart, then each change. */
    override fun watch(): Observable<Cart> = subject

    private fun publish() {
        subject.onNext(Cart(items.toList()))
    }
}
