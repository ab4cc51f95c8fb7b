/*
 * Checks RealProductViewModel against a local storefront server started once for the class: for a
 * product id the shop lacks, the user-error LiveData fires, no product is set, progress is hidden
 * and addToCart returns false. A hand-made LifecycleOwner stands for the screen so LiveData can be
 * observed without an activity.
 */
package com.shopify.sample.view.product

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.shopify.sample.ShopifyApplication
import com.shopify.sample.StorefrontServer
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The manifest's App doesn't exist yet; ShopifyApplication is the shop's own BaseApplication. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ShopifyApplication::class)
class RealProductViewModelTest {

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
    fun anUnknownProductReachesTheUserErrorCallback() {
        val screen = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        // LiveData delivers only to owners at least STARTED, so the state is raised before the
        // observer is added.
        screen.registry.currentState = Lifecycle.State.RESUMED
        var userError: Throwable? = null

        val viewModel = RealProductViewModel(
            "gid://shopify/Product/1",
            ApplicationProvider.getApplicationContext<ShopifyApplication>()
        )
        viewModel.errorErrorCallback().observe(screen.lifecycle) { userError = it }

        // The error arrives through the main looper, which awaitOnMainLooper runs until the
        // observer has stored it.
        StorefrontServer.awaitOnMainLooper { userError != null }
        assertNull(viewModel.productLiveData().value)
        // Comparing with == false also fails when progress was never set.
        assertTrue(viewModel.progressLiveData().value?.show == false)
        // nothing to add to the cart
        assertTrue(!viewModel.addToCart())
    }
}
