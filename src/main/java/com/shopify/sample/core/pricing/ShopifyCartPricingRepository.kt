/*
 * Prices a supported product by choosing a Shopify product variant, creating a one-line cart for
 * it through a GraphQL cartCreate mutation, and caching the parsed subtotal per product, variant,
 * country and quantity. fetchCartPricing maps the identifier to a product name, answers from the
 * cache when it can, otherwise queues the caller's callback and starts at most one fetch per key.
 * resolveVariantId supplies the variant, either as given or as the cheapest variant of a product,
 * and fetchCartPricingFromShopify runs the mutation on the IO scope. finish then stores the result
 * and drains the queued callbacks. totalDiscountAmount and discountedPrice turn a cached pricing
 * into display amounts using a percentage held by ShopifyDiscountSnapshotRepository.
 */
package com.shopify.sample.core.pricing

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.shopify.sample.core.network.RetrofitInstance
import com.shopify.sample.domain.model.BuyerIdentity
import com.shopify.sample.domain.model.CartCreateRequest
import com.shopify.sample.domain.model.CartInput
import com.shopify.sample.domain.model.CartItemRequest
import com.shopify.sample.domain.model.Variables
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.util.CountryCode
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches cart pricing from Shopify for supported products and caches it per
 * product, country and quantity.
 */
object ShopifyCartPricingRepository {

    private const val DISCOUNT_TAG = "MC_SHOPIFY"
    private const val TAG = "ShopifyCartPricing"
    private const val STOREFRONT_ACCESS_TOKEN = "YOUR_SHOPIFY_ACCESS_TOKEN"
    /**
     * Reads up to 250 variants of one product node with their prices, so fetchLowestVariantId can
     * pick the cheapest one.
     */
    private const val LOWEST_VARIANT_QUERY = """
        query productVariants(${'$'}id: ID!) {
          node(id: ${'$'}id) {
            ... on Product {
              variants(first: 250) {
                nodes {
                  id
                  price { amount currencyCode }
                }
              }
            }
          }
        }
    """

    /**
     * parseCartPricing reads the subtotal only from the first line, but takes product ids and
     * discount allocations from every line returned.
     */
    private const val CART_PRICING_QUERY = """
        mutation cartCreate(${'$'}input: CartInput!) {
          cartCreate(input: ${'$'}input) {
            cart {
              lines(first: 250) {
                nodes {
                  cost {
                    subtotalAmount { amount currencyCode }
                    totalAmount { amount currencyCode }
                  }
                  discountAllocations {
                    discountedAmount { amount currencyCode }
                    ... on CartCodeDiscountAllocation {
                      code
                    }
                  }
                  merchandise {
                    ... on ProductVariant {
                      id
                      product { id }
                    }
                  }
                }
              }
            }
            userErrors { field message }
          }
        }
    """

    /**
     * Request body for the variant query, where variables carries only the product id under "id".
     */
    private data class GraphQlRequest(
        val query: String,
        val variables: Map<String, Any?>
    )

    /**
     * The SupervisorJob keeps one failed fetch from cancelling the others, and Dispatchers.IO
     * keeps the network calls off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only non-null results are stored, and the shown code never removes entries. Insertion order
     * matters because displayCurrencyCode takes the earliest matching entry.
     */
    private val cache = linkedMapOf<String, ShopifyCartPricing>()
    /**
     * Callbacks waiting on an in-flight key. finish removes the list and calls each callback once.
     */
    private val callbacks = linkedMapOf<String, MutableList<ShopifyCartPricingCallback>>()
    /**
     * Keys with a fetch already running, so repeated requests for one key share a single network
     * round trip.
     */
    private val fetching = linkedSetOf<String>()

    /**
     * True only when the identifier maps to one of the five product names recognised by
     * productName.
     */
    @JvmStatic
    fun supportsCartPricing(productIdentifier: String?): Boolean = productName(productIdentifier) != null

    @JvmStatic
    fun cachedCartPricing(
        context: Context,
        productIdentifier: String?,
        productId: String? = null,
        variantId: String? = null,
        quantity: Int = 1
    ): ShopifyCartPricing? {
        val productName = productName(productIdentifier) ?: return null
        // The key is built exactly as fetchCartPricing builds it, so a lookup hits only for the
        // same product, variant or product id, current country, and quantity clamped to at least
        // 1.
        return cache[cacheKey(context, productName, productId, variantId, quantity)]
    }

    @JvmStatic
    @JvmOverloads
    fun fetchCartPricing(
        context: Context,
        productIdentifier: String?,
        productId: String? = null,
        variantId: String? = null,
        quantity: Int = 1,
        callback: ShopifyCartPricingCallback? = null
    ) {
        val productName = productName(productIdentifier)
        // Unsupported identifiers get a null result at once and never touch the cache or the
        // network.
        if (productName == null) {
            callback?.onResult(null)
            return
        }

        val key = cacheKey(context, productName, productId, variantId, quantity)
        // A cache hit is answered synchronously on the caller's thread, before any callback is
        // queued.
        cache[key]?.let {
            callback?.onResult(it)
            return
        }

        // The callback is queued before the in-flight check, so a second caller for a running key
        // still receives that fetch's result.
        callback?.let {
            callbacks.getOrPut(key) { mutableListOf() }.add(it)
        }
        // add returns false when the key is already in flight. For example, two calls for the same
        // key leave one fetch running and two queued callbacks.
        if (!fetching.add(key)) return

        resolveVariantId(productName, productId, variantId) { resolvedVariantId ->
            if (resolvedVariantId.isNullOrBlank()) {
                // Finishing with null clears the in-flight flag and notifies waiters without
                // caching anything, so a later call can try again.
                finish(key, null)
                return@resolveVariantId
            }

            scope.launch {
                val pricing = fetchCartPricingFromShopify(context, resolvedVariantId, quantity)
                // finish runs on the main dispatcher after a network fetch, so the shared maps are
                // updated there rather than on IO threads.
                withContext(Dispatchers.Main) {
                    finish(key, pricing)
                }
            }
        }
    }

    @JvmStatic
    fun totalDiscountAmount(context: Context, pricing: ShopifyCartPricing): Float {
        // The amount is derived from the cached snapshot percentage, not from the discount
        // allocations parsed out of the cart.
        val percentage =
            ShopifyDiscountSnapshotRepository.cachedEffectiveDiscountPercentage(pricing.productId)
        return if (percentage != null) {
            // Example: subtotal 120 at 25 percent gives 30. A negative percentage is clamped to 0.
            val discountAmount =
                (pricing.subtotalAmount * percentage / 100f).coerceAtLeast(0f)
            Log.d(
                DISCOUNT_TAG,
                "Cart display discount applied: productId=${pricing.productId}, " +
                    "subtotal=${pricing.subtotalAmount}, percentage=$percentage, " +
                    "discountAmount=$discountAmount"
            )
            discountAmount
        } else {
            Log.d(
                DISCOUNT_TAG,
                "Cart display discount missing snapshot: productId=${pricing.productId}, " +
                    "subtotal=${pricing.subtotalAmount}"
            )
            // With no snapshot percentage the discount is zero, so discountedPrice equals the
            // subtotal.
            0f
        }
    }

    /**
     * Example: 120 minus 30 gives 90. If the percentage exceeds 100, the result is clamped to 0
     * instead of going negative.
     */
    @JvmStatic
    fun discountedPrice(context: Context, pricing: ShopifyCartPricing): Float =
        (pricing.subtotalAmount - totalDiscountAmount(context, pricing)).coerceAtLeast(0f)

    /**
     * Fallback order: the currency of the earliest cached pricing for the current country that has
     * one, then the Shopify country info, then the currency of the country code's locale, then "USD".
     */
    @JvmStatic
    fun displayCurrencyCode(context: Context): String =
        cache.entries
            .firstOrNull { (key, pricing) ->
                !pricing.currencyCode.isNullOrBlank() &&
                    key.substringBeforeLast('|').substringAfterLast('|') ==
                    "${CountryCode.getShopifyCountryCode(context)}"
            }
            ?.value
            ?.currencyCode
            ?: ShopifyCountryInfo.getShopifyCountryInfo()?.currency?.takeIf { it.isNotBlank() }
            ?: runCatching {
                // Currency.getInstance throws for a region it has no currency for. runCatching
                // turns that into null, which falls through to "USD".
                Currency.getInstance(Locale("", CountryCode.getShopifyCountryCode(context))).currencyCode
            }.getOrNull()
            ?: "USD"

    /**
     * The in-flight flag is cleared before callbacks run, so a callback that fetches the same key
     * again starts a new fetch or hits the cache. The list is removed before iterating, so each
     * callback runs only once.
     */
    private fun finish(key: String, pricing: ShopifyCartPricing?) {
        fetching.remove(key)
        pricing?.let { cache[key] = it }
        callbacks.remove(key)?.forEach { it.onResult(pricing) }
    }

    private fun resolveVariantId(
        productName: ShopifyProductName,
        productId: String?,
        variantId: String?,
        onResult: (String?) -> Unit
    ) {
        // An explicit non-blank variant wins and is returned synchronously, with no network call.
        if (!variantId.isNullOrBlank()) {
            onResult(variantId)
            return
        }

        // With a product id but no variant, the cheapest variant of that product is looked up.
        if (!productId.isNullOrBlank()) {
            scope.launch {
                val resolvedVariantId = fetchLowestVariantId(productId)
                withContext(Dispatchers.Main) {
                    onResult(resolvedVariantId)
                }
            }
            return
        }

        // With neither id, the product id is looked up by product name, and the fallback gid is
        // used as the existing comment describes.
        ShopifyIdMap.fetchProductId(productName.productName) { mappedProductId ->
            val fallbackProductId = ShopifyUtil.fallbackShopifyProductGid(productName.productName)
            // Core 2 prefers the fallback id; other products only use it when no id was mapped
            val resolvedProductId =
                if (productName == ShopifyProductName.core2) {
                    fallbackProductId ?: mappedProductId
                } else {
                    mappedProductId ?: fallbackProductId
                }
            if (resolvedProductId.isNullOrBlank()) {
                // Neither a mapped id nor a fallback id means no variant can be priced, so the
                // caller finishes with null.
                onResult(null)
                return@fetchProductId
            }

            scope.launch {
                val resolvedVariantId = fetchLowestVariantId(resolvedProductId)
                withContext(Dispatchers.Main) {
                    onResult(resolvedVariantId)
                }
            }
        }
    }

    private suspend fun fetchLowestVariantId(
        productId: String
    ): String? {
        // Any exception during the request or the JSON walk yields null, the same result as an
        // HTTP failure.
        return try {
            val admin = RetrofitInstance.shopifyApi
            val response = admin.graphQlJson(
                STOREFRONT_ACCESS_TOKEN,
                GraphQlRequest(
                    query = LOWEST_VARIANT_QUERY,
                    variables = mapOf("id" to productId)
                )
            )

            if (!response.isSuccessful) {
                Log.d(
                    TAG,
                    "Variant fetch failed. code=${response.code()} body=${response.errorBody()?.string()}"
                )
                return null
            }

            // A missing data, node, variants or nodes member makes the chain null, and so does an
            // id that is not a Product, because its fragment adds no variants.
            val nodes = response.body()
                ?.getAsJsonObject("data")
                ?.getAsJsonObject("node")
                ?.takeIf { !it.isJsonNull }
                ?.getAsJsonObject("variants")
                ?.getAsJsonArray("nodes")

            // Variants without an id or with an unparsable amount are dropped. Example: A at
            // "49.00" and B at "39.00" gives B. On ties minByOrNull keeps the first, and an empty
            // list gives null.
            nodes
                ?.mapNotNull { node ->
                    val variant = node.asJsonObject
                    val variantId = variant.get("id")?.asString
                    val amount = variant
                        .getAsJsonObject("price")
                        ?.get("amount")
                        ?.asString
                        ?.toFloatOrNull()

                    if (variantId == null || amount == null) {
                        null
                    } else {
                        variantId to amount
                    }
                }
                ?.minByOrNull { it.second }
                ?.first
        } catch (e: Exception) {
            Log.d(TAG, "Variant fetch error = ${e.message}")
            null
        }
    }

    private suspend fun fetchCartPricingFromShopify(
        context: Context,
        variantId: String,
        quantity: Int
    ): ShopifyCartPricing? {
        return try {
            val admin = RetrofitInstance.shopifyApi

            // The quantity is clamped to at least 1, matching the cache key, and the buyer
            // identity carries the current country code so the cart is priced for that country. No
            // discount codes are applied.
            val request = CartCreateRequest(
                query = CART_PRICING_QUERY,
                variables = Variables(
                    input = CartInput(
                        lines = listOf(
                            CartItemRequest(
                                merchandiseId = variantId,
                                quantity = quantity.coerceAtLeast(1)
                            )
                        ),
                        buyerIdentity = BuyerIdentity(
                            null,
                            CountryCode.getShopifyCountryCode(context)
                        ),
                        discountCodes = emptyList()
                    )
                )
            )

            val response = admin.graphQlJson(
                STOREFRONT_ACCESS_TOKEN,
                request
            )

            // An HTTP failure returns null, so finish caches nothing and the key can be fetched
            // again.
            if (!response.isSuccessful) {
                Log.d(
                    TAG,
                    "Cart pricing failed. code=${response.code()} body=${response.errorBody()?.string()}"
                )
                return null
            }

            parseCartPricing(response.body())?.also {
                Log.d(DISCOUNT_TAG,
                    "Cart base pricing fetched: variantId=$variantId, productId=${it.productId}, subtotal=${it.subtotalAmount}, currency=${it.currencyCode}"
                )
            }
        } catch (e: Exception) {
            Log.d(TAG, "Cart pricing error = ${e.message}")
            null
        }
    }

    /**
     * Returns null when cartCreate is missing, when userErrors is non-empty, when there are no
     * lines, or when the first line has no parsable subtotal.
     */
    private fun parseCartPricing(response: JsonObject?): ShopifyCartPricing? {
        val cartCreate = response
            ?.getAsJsonObject("data")
            ?.getAsJsonObject("cartCreate")
            ?: return null

        val userErrors = cartCreate.getAsJsonArray("userErrors")
        if (userErrors != null && userErrors.size() > 0) return null

        val lines = cartCreate
            .getAsJsonObject("cart")
            ?.getAsJsonObject("lines")
            ?.getAsJsonArray("nodes")
            ?: return null

        if (lines.size() == 0) return null

        val firstLine = lines[0].asJsonObject
        val cost = firstLine.getAsJsonObject("cost") ?: return null
        val subtotal = cost.getAsJsonObject("subtotalAmount") ?: return null
        val subtotalAmount = subtotal.get("amount")?.asString?.toFloatOrNull() ?: return null
        // The currency may be null. displayCurrencyCode skips such entries when choosing a
        // currency.
        val currencyCode = subtotal.get("currencyCode")?.asString
        // The product id comes from the last line that has one, whereas the subtotal comes from
        // the first line.
        val productId = lines.mapNotNull { node ->
            node.asJsonObject
                .getAsJsonObject("merchandise")
                ?.getAsJsonObject("product")
                ?.get("id")
                ?.asString
        }.lastOrNull()
        var totalDiscountAmount = 0f
        var hasCodeDiscount = false

        lines.forEach { node ->
            node.asJsonObject.getAsJsonArray("discountAllocations")?.forEach { allocationNode ->
                val allocation = allocationNode.asJsonObject
                // Allocations from every line are summed, and a missing or unparsable amount
                // counts as 0. Example: allocations of "5.00" and "2.50" give 7.5.
                totalDiscountAmount += allocation
                    .getAsJsonObject("discountedAmount")
                    ?.get("amount")
                    ?.asString
                    ?.toFloatOrNull()
                    ?: 0f

                // Only a CartCodeDiscountAllocation can return "code" through the fragment, so
                // this flags any allocation made by a discount code.
                if (allocation.has("code")) {
                    hasCodeDiscount = true
                }
            }
        }

        return ShopifyCartPricing(
            subtotalAmount = subtotalAmount,
            currencyCode = currencyCode,
            discountAmount = totalDiscountAmount,
            hasDiscountCodeAllocation = hasCodeDiscount,
            productId = productId
        )
    }

    private fun productName(productIdentifier: String?): ShopifyProductName? {
        // Matching is case-insensitive on the trimmed identifier, and a null identifier is
        // unsupported.
        val value = productIdentifier?.trim()?.lowercase() ?: return null
        // The first matching branch wins, so core2 is tested before the others and wavePro before
        // wave. An identifier that matches several branches takes the earlier one.
        return when {
            value == "core_2" ||
                value.contains(ShopifyProductName.core2.productName.lowercase()) ||
                value.endsWith("/8249438011643") ||
                value.endsWith("product/8249438011643") ||
                value == "8249438011643" -> ShopifyProductName.core2

            value.contains(ShopifyProductName.pulse.productName.lowercase()) ||
                value.endsWith("/7972747903227") ||
                value.endsWith("product/7972747903227") ||
                value == "7972747903227" -> ShopifyProductName.pulse

            value.contains(ShopifyProductName.minuendoearplugs.productName.lowercase()) ||
                value == "minuendo" ||
                value.endsWith("/7972753244411") ||
                value.endsWith("product/7972753244411") ||
                value == "7972753244411" -> ShopifyProductName.minuendoearplugs

            value.contains(ShopifyProductName.wavePro.productName.lowercase()) ||
                value.contains("wave pro in-ear monitors") ||
                value.endsWith("/9187329835259") ||
                value.endsWith("product/9187329835259") ||
                value == "9187329835259" -> ShopifyProductName.wavePro

            value.contains(ShopifyProductName.wave.productName.lowercase()) ||
                value.contains("wave in-ear monitors") ||
                value.endsWith("/8222899831035") ||
                value.endsWith("product/8222899831035") ||
                value == "8222899831035" -> ShopifyProductName.wave

            else -> null
        }
    }

    private fun cacheKey(
        context: Context,
        productName: ShopifyProductName,
        productId: String?,
        variantId: String?,
        quantity: Int
    ): String {
        // A non-blank variant id takes precedence over the product id, and with neither the
        // segment is empty. Example: variant null, product "P", country "DE", quantity 0 gives
        // "<name>|P|DE|1".
        val variant = variantId?.takeIf { it.isNotBlank() } ?: productId.orEmpty()
        // Country must stay the second-to-last segment, because displayCurrencyCode recovers it by
        // cutting at the last two '|' separators.
        return "${productName.productName}|$variant|${CountryCode.getShopifyCountryCode(context)}|${quantity.coerceAtLeast(1)}"
    }
}
