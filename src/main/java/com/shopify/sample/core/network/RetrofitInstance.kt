package com.shopify.sample.core.network

import com.shopify.sample.ShopifyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client of the storefront at ShopifyApplication.storefrontUrl(), made on first use.
 */
object RetrofitInstance {

    val shopifyApi: ShopifyStorefrontApi by lazy {
        Retrofit.Builder()
            .baseUrl(ShopifyApplication.storefrontUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShopifyStorefrontApi::class.java)
    }
}
