/*
 * Drives the cart screen's checkout header: it enables or dims the checkout button, toggles the
 * empty-state text, and shows a discount banner with percentage, savings and discounted subtotal
 * when cached pricing makes the cart cheaper than its list total. bindViewModel must be called
 * once; it takes the activity's binding and observes the view model's cart, redrawing on every
 * emission. It redraws again whenever a background fetch of a discount snapshot or of per-item
 * pricing returns non-null. Discount figures are read only from the two repositories' caches, so
 * the first draw may show no discount until those fetches finish.
 */
package com.shopify.sample.view.cart

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.shopify.sample.databinding.ActivityCartBinding
import com.shopify.sample.domain.model.Cart
import com.fendebex.commons.R
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import java.math.BigDecimal
import kotlin.math.roundToInt

class CartHeaderView : FrameLayout, LifecycleOwner {

    /**
     * Lifecycle the view exposes as its own owner; it moves to created in every constructor,
     * started on attach and destroyed on detach.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private lateinit var binding: ActivityCartBinding
    private var viewModel: CartHeaderViewModel? = null
    private var mAct: CartActivity? = null

    constructor(context: Context) : super(context) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * A second call throws IllegalStateException. The lateinit binding is assigned here, before
     * the observer can call any method that touches it.
     */
    fun bindViewModel(viewModel: CartHeaderViewModel, activity: CartActivity) {
        mAct = activity
        if (this.viewModel != null) {
            throw IllegalStateException("Already bound")
        }

        this.viewModel = viewModel
        binding = activity.binding
        // Each emission draws at once from whatever is cached, then starts fetches whose callbacks
        // redraw with the same captured cart.
        viewModel.getCardData().observe(activity) { cart ->
            setAvailableDiscountTitle(cart)
            fetchDiscountSnapshot { setAvailableDiscountTitle(cart) }
            fetchMissingCartPricing(cart) { setAvailableDiscountTitle(cart) }
            // With a discount, setSubTotalAndSavingPrices has already written the discounted
            // subtotal, so the list total is written only when there is none.
            if (!hasAppliedDiscount(cart)) {
                binding.subtotal?.text = NumberUtils.formatPriceWithCurrencyCode(
                    cart?.totalPrice() ?: BigDecimal.ZERO,
                    context,
                    cartCurrencyCode(cart)
                )
            }
        }
    }

    private fun fetchDiscountSnapshot(onPriceUpdated: () -> Unit) {
        // Fetches only when no snapshot is cached, and redraws only if the fetched snapshot is
        // non-null.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() != null) return
        ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
            if (snapshot != null) onPriceUpdated()
        }
    }

    private fun fetchMissingCartPricing(cart: Cart?, onPriceUpdated: () -> Unit) {
        // Fetches pricing only for items whose title the repository supports and whose pricing is
        // not yet cached; each successful fetch triggers its own redraw.
        cart?.cartItems()?.forEach { item ->
            if (!ShopifyCartPricingRepository.supportsCartPricing(item.productTitle)) return@forEach
            if (ShopifyCartPricingRepository.cachedCartPricing(
                    context,
                    item.productTitle,
                    item.productId,
                    item.productVariantId,
                    item.quantity
                ) != null
            ) return@forEach

            ShopifyCartPricingRepository.fetchCartPricing(
                context,
                item.productTitle,
                item.productId,
                item.productVariantId,
                item.quantity
            ) { pricing ->
                if (pricing != null) onPriceUpdated()
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onDetachedFromWindow() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDetachedFromWindow()
    }

    private fun setAvailableDiscountTitle(cart: Cart?) {
        val totalPrice = cart?.totalPrice() ?: BigDecimal.ZERO
        // Checkout is enabled only for a strictly positive total; a null cart, zero or negative
        // total dims the button to half alpha and shows the empty-state text.
        val price = totalPrice.signum()
        if (price > 0) {
            binding.webCheckout.alpha = 1.0f
            binding.webCheckout.isEnabled = true
            binding.tvShopCartEmptyState.gone()
        } else {
            binding.tvShopCartEmptyState.visible()
            binding.webCheckout.isEnabled = false
            binding.webCheckout.alpha = 0.5f
        }

        if (hasAppliedDiscount(cart)) {
            binding.flShopCartDiscountBanner.visible()
            binding.clShopCartDiscountPrice.visible()
            // The rounded percentage is substituted literally for the "%d" placeholder.
            binding.tvShopCartDiscountApplied.text = mAct?.getString(R.string.CART_YOUR_DISCOUNT_APPLIED)
                ?.replace("%d", effectiveDiscountPercentage(cart).toString())
            // Hides the empty-state text again in case the branch above showed it.
            binding.tvShopCartEmptyState.gone()
            setSubTotalAndSavingPrices(totalPrice, discountedCartPrice(cart), cartCurrencyCode(cart))
        } else {
            binding.clShopCartDiscountPrice.gone()
            binding.flShopCartDiscountBanner.gone()
        }
    }

    /**
     * Show the subtotal and savings rows. `subtotal` is the pre-discount cart
     * total (shown in `subtotal_discount`); `discounted` is the discounted cart
     * total. The saving is the difference between the two.
     */
    private fun setSubTotalAndSavingPrices(subtotal: BigDecimal, discounted: Float, currencyCode: String?) {
        val formattedTotal = NumberUtils.formatPriceWithCurrencyCode(subtotal, context, currencyCode)
        // Worked example: a subtotal of 50.00 with a discounted total of 42.5 gives a saving of
        // 7.5, computed in Float.
        val saving = subtotal.toFloat() - discounted

        binding.subtotalDiscountSavingPrice.text = NumberUtils.formatPriceWithCurrencyCode(saving, context, currencyCode)
        binding.subtotalDiscount.text = formattedTotal
        binding.subtotal?.text = NumberUtils.formatPriceWithCurrencyCode(discounted, context, currencyCode)
    }

    /**
     * Sums each item's discounted price: cached per-item pricing when present, otherwise the
     * snapshot's discounted value for quantity times unit price. For example, two units at 10 with
     * no pricing pass 20 to the snapshot. A null or empty cart yields 0.
     */
    private fun discountedCartPrice(cart: Cart?): Float {
        var total = 0f
        cart?.cartItems()?.forEach { item ->
            val pricing = ShopifyCartPricingRepository.cachedCartPricing(
                context,
                item.productTitle,
                item.productId,
                item.productVariantId,
                item.quantity
            )
            total += if (pricing != null) {
                ShopifyCartPricingRepository.discountedPrice(context, pricing)
            } else {
                ShopifyDiscountSnapshotRepository.cachedDiscountedPrice(
                    item.quantity * item.price.toFloat(),
                    item.productId
                )
            }
        }
        return total
    }

    private fun hasAppliedDiscount(cart: Cart?): Boolean {
        // True only when the list total strictly exceeds the discounted sum; a null cart is never
        // discounted.
        return cart != null && cart.totalPrice().toFloat() > discountedCartPrice(cart)
    }

    /** Overall saving as a percentage of the cart total. */
    private fun effectiveDiscountPercentage(cart: Cart?): Int {
        val subtotal = cart?.totalPrice()?.toFloat() ?: return 0
        if (subtotal <= 0f) return 0
        // Worked example: subtotal 80 and discounted sum 60 give (80 - 60) / 80 * 100 = 25.
        val pct = (subtotal - discountedCartPrice(cart)) / subtotal * 100
        return pct.roundToInt()
    }

    private fun cartCurrencyCode(cart: Cart?): String? {
        // Prefers the first item with a non-blank display currency, then falls back to the first
        // cached pricing with a non-blank currency code, and returns null if neither exists.
        cart?.cartItems()?.firstOrNull { !it.displayCurrencyCode.isNullOrBlank() }
            ?.displayCurrencyCode
            ?.let { return it }
        return cart?.cartItems()?.firstNotNullOfOrNull { item ->
            ShopifyCartPricingRepository.cachedCartPricing(
                context,
                item.productTitle,
                item.productId,
                item.productVariantId,
                item.quantity
            )?.currencyCode?.takeIf { it.isNotBlank() }
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
}
