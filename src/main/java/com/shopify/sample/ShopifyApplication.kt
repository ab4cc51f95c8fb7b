/*
 * Application that builds one GraphClient for the storefront URL and four fetch use cases sharing
 * that client and a single CallbackExecutors. It exposes them through the UseCases interface
 * BaseApplication declares. Both are created lazily, at most once, on first use. The companion
 * resolves the storefront URL from a system property and picks a Storefront country code through a
 * chain of fallbacks.
 */
package com.shopify.sample

import android.content.Context
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.sample.domain.usecases.FetchCheckoutStatusUseCaseImpl
import com.shopify.sample.domain.usecases.FetchCollectionListUseCaseImpl
import com.shopify.sample.domain.usecases.FetchCollectionsUseCaseImpl
import com.shopify.sample.domain.usecases.FetchProductsUseCaseImpl
import com.shopify.sample.domain.usecases.UseCases
import com.shopify.sample.util.CallbackExecutors
import com.fendebex.commons.util.CountryCode
import java.util.Locale

/**
 * A BaseApplication whose use cases talk to the storefront at [storefrontUrl]. Both are made on
 * first use.
 */
open class ShopifyApplication : BaseApplication() {

    /**
     * Built the first time either graphClient() or the useCases initializer reads it, using the
     * URL storefrontUrl() returns at that moment.
     */
    private val graphClient: GraphClient by lazy { GraphClient(storefrontUrl()) }

    private val useCases: UseCases by lazy {
        // One executor set is shared by all four use cases.
        val callbackExecutors = CallbackExecutors()
        val fetchCollectionList = FetchCollectionListUseCaseImpl(callbackExecutors, graphClient)
        val fetchProducts = FetchProductsUseCaseImpl(callbackExecutors, graphClient)
        val fetchCollections = FetchCollectionsUseCaseImpl(callbackExecutors, graphClient)
        val fetchCheckout = FetchCheckoutStatusUseCaseImpl(callbackExecutors, graphClient)
        // Each method returns the same instance on every call; nothing is created per request.
        object : UseCases {
            override fun fetchCollectionList() = fetchCollectionList
            override fun fetchProducts() = fetchProducts
            override fun fetchCollections() = fetchCollections
            override fun fetchCheckout() = fetchCheckout
        }
    }

    override fun useCases(): UseCases = useCases

    override fun graphClient(): GraphClient = graphClient

    /**
     * getSafeCountryCode tries each candidate with Storefront.CountryCode.valueOf, which throws
     * for a name the enum lacks; runCatching turns that into null so the next candidate is tried.
     * For example, an unknown shop code followed by a locale of "DE" gives DE.
     */
    companion object {
        /**
         * System property holding the storefront's base URL, e.g. "http://127.0.0.1:8765/".
         */
        const val STOREFRONT_URL_PROPERTY = "shopify.storefront.url"
        /**
         * Used when the property is missing, empty or only whitespace.
         */
        private const val DEFAULT_STOREFRONT_URL = "http://127.0.0.1:8765/"

        /**
         * The property is read on every call, but graphClient keeps the value it saw on first use,
         * so a later change does not reach the client.
         */
        @JvmStatic
        fun storefrontUrl(): String =
            System.getProperty(STOREFRONT_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_STOREFRONT_URL

        /**
         * The buyer's Shopify country, else the locale's country, else US: always a country the
         * Storefront knows.
         */
        @JvmStatic
        fun getSafeCountryCode(context: Context): Storefront.CountryCode =
            listOf(CountryCode.getShopifyCountryCode(context), Locale.getDefault().country)
                .firstNotNullOfOrNull { code -> runCatching { Storefront.CountryCode.valueOf(code) }.getOrNull() }
                ?: Storefront.CountryCode.US
    }
}
