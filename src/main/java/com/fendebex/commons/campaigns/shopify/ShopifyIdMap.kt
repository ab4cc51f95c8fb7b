package com.fendebex.commons.campaigns.shopify

/**
 * Shopify product gids by product name, for the products whose id the app knows.
 */
object ShopifyIdMap {

    @get:JvmName("shopifyMap")
    val shopifyMap: Map<String, String> = ShopifyProductName.values()
        .mapNotNull { name -> ShopifyUtil.fallbackShopifyProductGid(name.productName)?.let { name.productName to it } }
        .toMap()

    /**
     * Call form of shopifyMap.
     */
    fun getShopifyMap(): Map<String, String> = shopifyMap

    /**
     * Hands the product's gid, or null when none is known, to onResult.
     */
    fun fetchProductId(productName: String, onResult: (String?) -> Unit) {
        onResult(shopifyMap[productName])
    }
}
