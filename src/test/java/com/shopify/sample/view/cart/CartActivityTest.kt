package com.shopify.sample.view.cart

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fendebex.pulse.Finger
import com.fendebex.pulse.ParseStandIn
import com.shopify.sample.ShopifyApplication
import com.shopify.sample.StorefrontServer
import com.shopify.sample.view.product.RealProductViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Duration

/** On a phone's screen, with five products' lines, the cart's checkout is within reach. In a sandbox of its own (the
 *  package named names no class): the shop's Retrofit client keeps the storefront address it is first made with. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp", instrumentedPackages = ["com.shopify.sample.view.cart.test"])
class CartActivityTest {

    /** Five products go into the cart as their pages' "add to cart" puts them; a finger's tap on checkout opens the
     *  stand-in's checkout page of those five lines in the browser. */
    @Test
    fun withFiveLinesTheCheckoutTakesAFingerTapAndOpensTheCheckoutPage() {
        val server = StorefrontServer()
        try {
            ParseStandIn.online()
            for (id in listOf("8249438011643", "7972747903227", "7972753244411", "8222899831035", "9187329835259")) {
                val product = RealProductViewModel("gid://shopify/Product/$id", ApplicationProvider.getApplicationContext<Application>())
                StorefrontServer.awaitOnMainLooper { product.productLiveData().value != null }
                assertTrue(product.addToCart())
            }
            val screen = Robolectric.buildActivity(CartActivity::class.java).setup()
            val cart = screen.get()
            shadowOf(Looper.getMainLooper()).idle()
            Finger.tap(cart.binding.webCheckout)
            StorefrontServer.awaitOnMainLooper { shadowOf(cart).peekNextStartedActivity() != null }
            val checkout = shadowOf(cart).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, checkout.action)
            assertTrue(checkout.dataString, checkout.dataString!!.startsWith(ShopifyApplication.storefrontUrl() + "checkouts/"))
            assertEquals(5, URL(checkout.dataString).readText().split("<li>").size - 1)
            screen.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            server.stop()
        }
    }
}
