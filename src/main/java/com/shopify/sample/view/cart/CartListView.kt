/*
 * Lists the cart's lines and keeps them in step with the cart data of a CartHeaderViewModel once
 * bindViewModel is called. A tap on a line asks the cart repository to remove a single unit of
 * that line.
 */
package com.shopify.sample.view.cart

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shopify.sample.R
import com.shopify.sample.domain.model.CartItem
import com.shopify.sample.domain.repository.RealCartRepository
import com.shopify.sample.view.base.ListItemAdapter
import com.shopify.sample.view.base.ListItemViewModel

/**
 * The cart's lines. Tapping a line takes one of it out of the cart.
 */
class CartListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @JvmField
    var listView: RecyclerView? = null
    private val adapter = ListItemAdapter { itemModel ->
        val item = itemModel.payload() as CartItem
        // copy keeps the line's product, variant and other fields and only sets quantity to 1, so
        // a line holding 3 sends an item of quantity 1.
        RealCartRepository.removeCartItem(item.copy(quantity = 1))
    }

    init {
        addView(RecyclerView(context).apply { id = R.id.list }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        CartListView_ViewBinding(this)
        listView?.layoutManager = LinearLayoutManager(context)
        listView?.adapter = adapter
    }

    fun bindViewModel(viewModel: CartHeaderViewModel, owner: LifecycleOwner) {
        // Each emission replaces the whole list with one row model per cart item, so an empty cart
        // clears the list.
        viewModel.getCardData().observe(owner) { cart ->
            adapter.setItems(cart.cartItems().map { CartListItemViewModel(it) as ListItemViewModel<*> })
        }
    }
}
