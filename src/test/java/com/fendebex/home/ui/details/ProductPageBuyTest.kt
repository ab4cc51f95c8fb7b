package com.fendebex.home.ui.details

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.fendebex.home.R
import com.fendebex.home.ui.mainscreen.DiscoverDetailsActivity
import com.fendebex.pulse.ParseStandIn
import com.fendebex.pulse.ui.shop.OpenProductInShopActivity
import com.shopify.sample.StorefrontServer
import com.shopify.sample.domain.repository.RealCartRepository
import com.shopify.sample.view.cart.CartActivity
import com.shopify.sample.view.product.ProductDetailsActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "Buy" on a product page opens that product in the shop with its price, and its variant goes into the cart. In a
 *  sandbox of its own: the product pages' Compose work and Vimeo client, left behind, wedged the later tests' screens. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.shopify.sample"])
class ProductPageBuyTest {

    companion object {
        private lateinit var server: StorefrontServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StorefrontServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Test
    fun buyOnTheMinuendoAndPulsePagesShowsTheProductWithItsPriceAndAddsItToTheCart() {
        ParseStandIn.online()
        for ((page, title, variant) in listOf(
            Triple("discover_minuendo", "Minuendo earplugs", "Standard 169"),
            Triple("discover_pulse", "Pulse", "Black 119")
        )) {
            val detail = Robolectric.buildActivity(DiscoverDetailsActivity::class.java, Intent().putExtra("fragment_tag", page)).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            detail.findViewById<View>(R.id.btn_shop_now).performClick()
            val open = Robolectric.buildActivity(OpenProductInShopActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
            val shop = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(open).nextStartedActivity).setup().get()
            val price = "$" + variant.substringAfter(' ')
            assertEquals(price, shop.binding.viewProductDescription.productPrice.text.toString()) // the page's price, before the shop answers

            StorefrontServer.awaitOnMainLooper { shop.binding.viewProductDescription.productTitle.text == "$title - ${variant.substringBefore(' ')}" }
            assertEquals(price, shop.binding.viewProductDescription.productPrice.text.toString())
            val addToCart = shop.getString(com.shopify.sample.R.string.SHOP_ADD_TO_CART)
            (0 until shop.binding.productDescription.childCount).map { shop.binding.productDescription.getChildAt(it) as Button }
                .first { it.text == addToCart }.performClick()
            val line = RealCartRepository.cart().cartItems().last()
            assertEquals("$title $variant", "${line.productTitle} ${line.variantTitle} ${line.price.stripTrailingZeros().toPlainString()}")
            assertEquals(CartActivity::class.java.name, shadowOf(shop).nextStartedActivity.component?.className)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
