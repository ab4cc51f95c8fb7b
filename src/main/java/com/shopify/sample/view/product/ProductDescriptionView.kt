/*
 * Shows a product's title and formatted price in views of the screen's binding, and owns two
 * stacked buttons: a variant picker above add-to-cart. initViews must run before any renderProduct
 * call. The product overload also decides whether the picker is shown, and renderSelectedVariant
 * later relabels it. Click handling is left to listeners set from outside.
 */
package com.shopify.sample.view.product

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.shopify.sample.R
import com.shopify.sample.databinding.ActivityProductDetailsBinding
import com.shopify.sample.domain.model.ProductDetails
import com.fendebex.commons.util.NumberUtils

/**
 * The product's title and price (drawn into the screen's product description) with a variant
 * picker button and an add-to-cart button.
 */
class ProductDescriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnAddToCartClickListener {
        fun onAddToCartClick()
    }

    interface OnSelectProductVariantClickListener {
        fun onSelectProductVariantClick()
    }

    /**
     * Being lateinit, reading it before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityProductDetailsBinding
    private val variantButton = Button(context).apply {
        setText(R.string.SHOP_VARIANT_SELECTION_TITLE)
        // Hidden until renderProduct finds more than one variant.
        visibility = GONE
    }
    private val addToCartButton = Button(context).apply { setText(R.string.SHOP_ADD_TO_CART) }

    init {
        orientation = VERTICAL
        addView(variantButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(addToCartButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun initViews(binding: ActivityProductDetailsBinding) {
        this.binding = binding
    }

    fun renderProduct(title: String, price: Double, currencyCode: String?) {
        binding.productTitle.text = title
        // The title goes both to the screen's own title view and to the description's.
        binding.viewProductDescription.productTitle.text = title
        binding.viewProductDescription.productPrice.text =
            NumberUtils.formatPriceWithCurrencyCode(price, context, currencyCode)
    }

    /**
     * Title and first variant's price; the variant picker shows only for several variants.
     */
    fun renderProduct(product: ProductDetails, currencyCode: String?) {
        // With no variants the price shown is 0.0. With variants priced 5 and 7 it shows 5, and
        // the picker becomes visible.
        renderProduct(product.title, product.variants.firstOrNull()?.price?.toDouble() ?: 0.0, currencyCode)
        variantButton.visibility = if (product.variants.size > 1) VISIBLE else GONE
    }

    fun renderSelectedVariant(title: String) {
        variantButton.text = title
    }

    fun setOnAddToCartClickListener(listener: OnAddToCartClickListener) {
        // setOnClickListener replaces any earlier listener, so only the last one passed is called.
        addToCartButton.setOnClickListener { listener.onAddToCartClick() }
    }

    fun setOnSelectProductVariantClickListener(listener: OnSelectProductVariantClickListener) {
        variantButton.setOnClickListener { listener.onSelectProductVariantClick() }
    }
}
