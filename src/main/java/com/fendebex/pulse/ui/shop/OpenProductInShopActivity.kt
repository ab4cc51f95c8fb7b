/*
 * Acts as a pass-through screen that styles the theme and system bars, checks the incoming intent,
 * and forwards the product extras to ProductDetailsActivity before finishing itself. If the
 * product id or title is missing, it finishes without launching anything.
 */
package com.fendebex.pulse.ui.shop

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.shopify.sample.view.product.ProductDetailsActivity
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager

/**
 * Lightweight entry point that forwards the product extras to the
 * Shopify [ProductDetailsActivity] for rendering and then finishes.
 */
class OpenProductInShopActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PRODUCT_ID = "product_id"
        const val EXTRA_PRODUCT_TITLE = "product_title"
        const val EXTRA_PRODUCT_PRICE = "product_price"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is already set when the activity's
        // window is created.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)

        val isLightTheme = SharedPreferencesUtils.getBoolean(this, "light_theme", false)
        SystembarUtils.setEdgeToEdge(this, true, false)
        SystembarUtils.setStatusBarIconsTheme(this)
        SystembarUtils.setNavigationBarTransparent(this, isLightTheme)
        SystembarUtils.setStatusBarTransparent(this, isLightTheme)

        val productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        val title = intent.getStringExtra(EXTRA_PRODUCT_TITLE)
        // A missing price defaults to 0.0, and that value is forwarded unchanged.
        val price = intent.getDoubleExtra(EXTRA_PRODUCT_PRICE, 0.0)
        val currencyCode = intent.getStringExtra("product_currency_code")
        val preferredVariantId = intent.getStringExtra("product_variant_id")
        val preferredVariantTitle = intent.getStringExtra("product_variant_title")

        // A null, empty or whitespace-only id or title ends the activity here with no launch.
        if (productId.isNullOrBlank() || title.isNullOrBlank()) {
            finish()
            return
        }

        val openProductDetails = Intent(this, ProductDetailsActivity::class.java).apply {
            putExtra(EXTRA_PRODUCT_ID, productId)
            putExtra(EXTRA_PRODUCT_TITLE, title)
            putExtra(EXTRA_PRODUCT_PRICE, price)
            // Optional extras are copied only when present, so absent keys stay absent in the
            // target intent.
            if (currencyCode != null) putExtra("product_currency_code", currencyCode)
            if (preferredVariantId != null) putExtra("product_variant_id", preferredVariantId)
            if (preferredVariantTitle != null) putExtra("product_variant_title", preferredVariantTitle)
        }
        startActivity(openProductDetails)
        // overrideActivityTransition exists only from API 34; passing zero for both animations
        // suppresses the open animation. Older versions keep the default transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        }
        // Finishing right after starting the target keeps this activity out of the back stack.
        finish()
    }
}
