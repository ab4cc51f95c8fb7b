package com.shopify.sample.view.products

import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn
import com.shopify.sample.R
import com.shopify.sample.StorefrontServer
import com.shopify.sample.util.constants.SbShopConstants
import com.shopify.sample.view.cart.CartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** On a phone's screen the whole shop's product list, opened as the accessory page's "shop now" opens it, keeps its
 *  toolbar on the screen once the products are shown: a finger's tap on the toolbar's cart opens the cart. In a sandbox
 *  of its own (the package named names no class): the shop's Retrofit client keeps the storefront address it is first
 *  made with, and the app's start registers its Parse classes for the sandbox's later tests. */
@RunWith(RobolectricTestRunner::class)
class ProductListActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.shopify.sample.view.products.test"])
    fun theWholeShopsProductListKeepsItsToolbarCartWithinAFingersReach() {
        val server = StorefrontServer()
        try {
            ParseStandIn.online()
            val page = Robolectric.buildActivity(ProductListActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ProductListActivity::class.java)
                    .putExtra(ProductListActivity.EXTRAS_COLLECTION_ID, SbShopConstants.COLLECTION_ID)
                    .putExtra(ProductListActivity.EXTRAS_COLLECTION_TITLE, SbShopConstants.COLLECTION_TITLE)).setup()
            val shop = page.get()
            StorefrontServer.awaitOnMainLooper { shop.findViewById<ProductListView>(R.id.product_list).adapter?.itemCount == 10 }
            Finger.tap(requireNotNull(shop.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.cart).actionView) { "the toolbar's cart has no view to tap" })
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(CartActivity::class.java.name, shadowOf(shop).nextStartedActivity.component?.className)
            page.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            server.stop()
        }
    }
}
