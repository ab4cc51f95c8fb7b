package com.shopify.sample.core.network

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The storefront's GraphQL endpoint, for queries written out by hand. body is sent as JSON, e.g.
 * {"query": ..., "variables": ...}.
 */
interface ShopifyStorefrontApi {

    @POST("api/graphql.json")
    suspend fun graphQlJson(
        @Header("X-Shopify-Storefront-Access-Token") accessToken: String,
        @Body body: Any
    ): Response<JsonObject>
}
