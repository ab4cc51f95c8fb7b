package com.shopify.sample.view.cart

/**
 * A tap on the cart: it leads to the cart screen.
 */
class CartClickActionEvent
