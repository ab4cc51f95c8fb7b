/*
 * Contract for a cart store: add or remove items, clear it, read the current Cart, or watch it as
 * an Observable.
 */
package com.shopify.sample.domain.repository;

import com.shopify.sample.domain.model.Cart;
import com.shopify.sample.domain.model.CartItem;

import io.reactivex.Observable;

public interface CartRepository {
    void addCartItem(CartItem item);

    void removeCartItem(CartItem item);

    Cart cart();

    void clear();

    Observable<Cart> watch();
}
