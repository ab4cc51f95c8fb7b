package com.fendebex.commons.campaigns.shopify

object ShopifyUtil {

    private const val PRODUCT_GID_PREFIX = "gid://shopify/Product/"

    /**
     * Numeric Shopify product ids the app knows without a lookup, by product name. They are the
     * ids the shop code matches product identifiers against.
     */
    private val knownProductIds = mapOf(
        ShopifyProductName.core2.productName to "8249438011643",
        ShopifyProductName.pulse.productName to "7972747903227",
        ShopifyProductName.minuendoearplugs.productName to "7972753244411",
        ShopifyProductName.wavePro.productName to "9187329835259",
        ShopifyProductName.wave.productName to "8222899831035",
    )

    /**
     * The id stored for the product in the map, or "" when there is none.
     */
    @JvmStatic
    fun getShopifySKU(shopifyMap: Map<String, String>?, productName: String): String =
        shopifyMap?.get(productName) ?: ""

    /**
     * Product gid built from the known numeric id, e.g. "gid://shopify/Product/7972747903227"
     * for pulse; null for a product without one.
     */
    @JvmStatic
    fun fallbackShopifyProductGid(productName: String): String? =
        knownProductIds[productName]?.let { PRODUCT_GID_PREFIX + it }

    /**
     * The numeric part of a product id or gid: "gid://shopify/Product/123" and "123" both give
     * "123". Anything without a numeric id gives null.
     */
    @JvmStatic
    fun toNumericShopifyProductId(productId: String?): String? =
        productId?.trim()?.substringAfterLast('/')?.substringBefore('?')
            ?.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } }

    /**
     * The numeric product id of the product a Klaviyo "Viewed Product" event names, or null for a
     * product without a known id.
     */
    @JvmStatic
    fun numericShopifyProductIdForKlaviyoViewedProductDisplayName(productName: String): String? =
        toNumericShopifyProductId(fallbackShopifyProductGid(productName))
}
