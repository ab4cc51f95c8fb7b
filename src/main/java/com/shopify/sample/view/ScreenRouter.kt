package com.shopify.sample.view

import android.content.Context
import android.content.Intent
import com.shopify.sample.view.cart.CartActivity
import com.shopify.sample.view.cart.CartClickActionEvent

/**
 * Opens the screen a shop event leads to.
 */
object ScreenRouter {

    fun route(context: Context, event: CartClickActionEvent) {
        context.startActivity(Intent(context, CartActivity::class.java))
    }
}
