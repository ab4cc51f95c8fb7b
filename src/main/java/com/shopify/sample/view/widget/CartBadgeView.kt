/*
 * Shows the cart's total quantity in countView. It subscribes to the cart repository when attached
 * and disposes the subscription when detached, so no updates arrive while off-screen.
 */
package com.shopify.sample.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.shopify.sample.domain.repository.RealCartRepository
import io.reactivex.disposables.Disposable

/**
 * The cart icon's count of items, kept up to date while the view is attached.
 */
class CartBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @JvmField
    var countView: TextView? = null
    private var subscription: Disposable? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        CartBadgeView_ViewBinding(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Updates are posted to the view's UI thread, whichever thread the cart emits on.
        subscription = RealCartRepository.watch().subscribe { cart ->
            post { countView?.text = cart.totalQuantity().toString() }
        }
    }

    override fun onDetachedFromWindow() {
        // Disposed before super so no update follows detach, then nulled until the next attach
        // sets a new one.
        subscription?.dispose()
        subscription = null
        super.onDetachedFromWindow()
    }
}
