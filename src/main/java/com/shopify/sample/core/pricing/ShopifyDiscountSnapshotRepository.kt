package com.shopify.sample.core.pricing

import android.util.Log
import com.google.gson.JsonParser
import com.shopify.sample.core.network.RetrofitInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches the shop's discount snapshot (the sitewide percentage and the per-product percentages
 * the shop publishes as its app/discount_snapshot metafield) and keeps the last one fetched.
 */
object ShopifyDiscountSnapshotRepository {

    private const val TAG = "ShopifyDiscountSnapshot"
    private const val STOREFRONT_ACCESS_TOKEN = "YOUR_SHOPIFY_ACCESS_TOKEN"
    private const val SNAPSHOT_QUERY = """
        query discountSnapshot {
          shop {
            metafield(namespace: "app", key: "discount_snapshot") { value }
          }
        }
    """

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var snapshot: ShopifyDiscountSnapshot? = null
    private val callbacks = mutableListOf<ShopifyDiscountSnapshotCallback>()

    @JvmStatic
    fun cachedSnapshot(): ShopifyDiscountSnapshot? = snapshot

    /**
     * Fetches the snapshot and hands it, or null when it can't be had, to the callback on the
     * main thread. Calls made while a fetch runs wait for that fetch. Only a snapshot is kept, so a
     * failed fetch is retried on the next call.
     */
    @JvmStatic
    fun fetchSnapshot(callback: ShopifyDiscountSnapshotCallback) {
        callbacks.add(callback)
        if (callbacks.size > 1) return
        scope.launch {
            val fetched = fetchFromShopify()
            withContext(Dispatchers.Main) {
                fetched?.let { snapshot = it }
                val waiting = callbacks.toList()
                callbacks.clear()
                waiting.forEach { it.onResult(fetched) }
            }
        }
    }

    /**
     * The product's effective discount in percent from the cached snapshot, or null without one.
     */
    @JvmStatic
    fun cachedEffectiveDiscountPercentage(productId: String?): Float? =
        snapshot?.effectiveDiscountPercentage(productId)

    /**
     * fallbackPrice less the product's cached discount; fallbackPrice itself without a snapshot.
     */
    @JvmStatic
    fun cachedDiscountedPrice(fallbackPrice: Float, productGid: String?): Float =
        cachedEffectiveDiscountPercentage(productGid)
            ?.let { applyPercentageDiscount(fallbackPrice, it) }
            ?: fallbackPrice

    /**
     * For example 80 at 25 percent gives 60. Never below 0.
     */
    @JvmStatic
    fun applyPercentageDiscount(basePrice: Float, percentage: Float): Float =
        (basePrice * (1f - percentage / 100f)).coerceAtLeast(0f)

    private suspend fun fetchFromShopify(): ShopifyDiscountSnapshot? {
        return try {
            val response = RetrofitInstance.shopifyApi.graphQlJson(
                STOREFRONT_ACCESS_TOKEN,
                mapOf("query" to SNAPSHOT_QUERY)
            )
            if (!response.isSuccessful) {
                Log.d(TAG, "Snapshot fetch failed. code=${response.code()}")
                return null
            }
            val value = response.body()
                ?.getAsJsonObject("data")
                ?.getAsJsonObject("shop")
                ?.get("metafield")
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.get("value")
                ?.asString
                ?: return null
            val json = JsonParser.parseString(value).asJsonObject
            ShopifyDiscountSnapshot(
                sitewidePercentage = json.get("sitewidePercentage")?.asInt ?: 0,
                productPercentagesById = json.getAsJsonObject("productPercentagesById")
                    ?.entrySet()
                    ?.associate { (id, percentage) -> id to percentage.asInt }
                    ?: emptyMap()
            )
        } catch (e: Exception) {
            Log.d(TAG, "Snapshot fetch error = ${e.message}")
            null
        }
    }
}
