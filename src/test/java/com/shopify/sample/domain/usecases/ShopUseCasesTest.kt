/*
 * Checks the shop's use cases against one local storefront server, started in startServer before
 * any test of the class and stopped in stopServer after the last, so all four tests share it and
 * its storefront URL property. Each use case reports to a Result, whose await drives the main
 * looper through StorefrontServer.awaitOnMainLooper until onResponse or onError has fired, then
 * returns the data or rethrows the error. The listing tests set the buyer's country under
 * "country_code" in shared preferences first, then fetch the collections to get the id of "Straps
 * and bands" for the product fetch.
 */
package com.shopify.sample.domain.usecases

import androidx.test.core.app.ApplicationProvider
import com.shopify.sample.ShopifyApplication
import com.shopify.sample.StorefrontServer
import com.shopify.sample.core.UseCase
import com.shopify.sample.domain.model.CollectionListItem
import com.shopify.sample.domain.model.Product
import com.fendebex.commons.util.SharedPreferencesUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The manifest's App doesn't exist yet; ShopifyApplication is the shop's own BaseApplication. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ShopifyApplication::class)
class ShopUseCasesTest {

    companion object {
        /**
         * lateinit because the server is only assigned in startServer, which JUnit runs before any
         * test of the class.
         */
        private lateinit var server: StorefrontServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The constructor returns only once the server accepts connections (or fails after ten
            // seconds), and it has already set the storefront URL property, so the first test
            // meets a ready server.
            server = StorefrontServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Clears the storefront URL property and waits for the server process to exit.
            server.stop()
        }
    }

    /**
     * Collects whichever callback the use case calls; both fields stay null until then.
     */
    private class Result<T : Any> : UseCase.Callback1<T> {
        var data: T? = null
        var error: Throwable? = null

        override fun onResponse(data: T) {
            this.data = data
        }

        override fun onError(throwable: Throwable) {
            error = throwable
        }

        /**
         * Can be called again on the same Result: once data is set the wait ends at once, so the
         * second await on collections returns the same list without running the looper.
         */
        fun await(): T {
            StorefrontServer.awaitOnMainLooper { data != null || error != null }
            // The error is checked first, so a use case that called both callbacks fails the test.
            error?.let { throw AssertionError("The use case failed", it) }
            return data!!
        }
    }

    @Test
    fun collectionsWithProductsAreListedAndPricedInTheBuyersCountry() {
        val app = ApplicationProvider.getApplicationContext<ShopifyApplication>()
        // With the stored country "GB", the expected prices below are in GBP.
        SharedPreferencesUtils.setString(app, "country_code", "GB")

        val collections = Result<List<CollectionListItem>>()
        // The argument order differs per use case: fetchCollectionList takes the context and then
        // the callback, fetchProducts takes the callback before the context.
        app.useCases().fetchCollectionList().execute(app, collections)
        // the empty "Coming soon" collection is left out
        assertEquals(
            listOf("Wearable metronomes", "Straps and bands", "Charging and care", "The Metronome app shop"),
            collections.await().map { it.title }
        )

        val straps = collections.await().first { it.title == "Straps and bands" }
        val products = Result<List<Product>>()
        app.useCases().fetchProducts().execute(straps.id, null, 10, products, app)
        assertEquals(
            listOf("Silicone wrist strap 23.20 GBP", "Woven nylon strap 28.00 GBP"),
            products.await().map { "${it.title} ${it.price.amount} ${it.price.currencyCode}" }
        )
    }

    @Test
    fun productsAreListedForABuyerInACountryTheShopDoesNotList() {
        val app = ApplicationProvider.getApplicationContext<ShopifyApplication>()
        // Saved so the finally block can put back the JVM-wide default locale, which later tests
        // in the same JVM would otherwise inherit.
        val locale = Locale.getDefault()
        // a buyer in Kosovo: neither the stored country nor the device's is a Storefront country
        SharedPreferencesUtils.setString(app, "country_code", "XK")
        // Both the stored country and the device locale are "XK", so the expected prices fall back
        // to USD.
        Locale.setDefault(Locale("sq", "XK"))
        try {
            val collections = Result<List<CollectionListItem>>()
            app.useCases().fetchCollectionList().execute(app, collections)
            val straps = collections.await().first { it.title == "Straps and bands" }
            val products = Result<List<Product>>()
            app.useCases().fetchProducts().execute(straps.id, null, 10, products, app)
            assertEquals(
                listOf("Silicone wrist strap 29.00 USD", "Woven nylon strap 35.00 USD"),
                products.await().map { "${it.title} ${it.price.amount} ${it.price.currencyCode}" }
            )
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aCollectionTheShopDoesNotHaveEndsInAnError() {
        val app = ApplicationProvider.getApplicationContext<ShopifyApplication>()
        val products = Result<List<Product>>()
        app.useCases().fetchProducts().execute("gid://shopify/Collection/0", null, 10, products, app)
        // Waits with its own condition instead of await, since await would rethrow the very error
        // the test expects.
        StorefrontServer.awaitOnMainLooper { products.data != null || products.error != null }
        assertNotNull(products.error)
    }

    @Test
    fun aCheckoutTheShopDoesNotHaveHasNoOrder() {
        val app = ApplicationProvider.getApplicationContext<ShopifyApplication>()
        val ordered = Result<Boolean>()
        // A Result of Boolean: the use case answers false for a checkout id the shop does not
        // have.
        app.useCases().fetchCheckout().execute("gid://shopify/Checkout/0", ordered, app)
        assertEquals(false, ordered.await())
    }
}
