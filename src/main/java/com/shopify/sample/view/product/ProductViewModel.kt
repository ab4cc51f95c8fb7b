package com.shopify.sample.view.product

import androidx.lifecycle.LiveData
import com.shopify.sample.domain.model.ProductDetails
import com.shopify.sample.view.ProgressLiveData
import com.shopify.sample.view.UserErrorCallback

/**
 * One product loaded from the shop, with its chosen variant and its way into the cart.
 */
interface ProductViewModel {

    /** The chosen variant, or null before one is chosen. */
    val selectedVariant: ProductDetails.Variant?

    fun productLiveData(): LiveData<ProductDetails>

    fun progressLiveData(): ProgressLiveData

    fun errorErrorCallback(): UserErrorCallback

    /** Chooses the loaded product's variant with this id; an unknown id chooses none. */
    fun setSelectedVariant(variantId: String?)

    fun reFetch()

    /**
     * Puts one of the chosen variant (the first one when none is chosen) into the cart, priced in
     * displayCurrencyCode when given. False when the product isn't loaded.
     */
    fun addToCart(displayCurrencyCode: String? = null): Boolean

    /** Takes the items addToCart put into the cart back out. */
    fun removeFromCart()
}
