package com.fendebex.commons.campaigns.shopify

/**
 * Shopify product-variant gids of the single colours of a strap line, by the colour's product
 * name, for the colours whose variant the app knows.
 */
object ShopifyStrapLineParentVariantGids {

    /**
     * Variant gids the app knows without a lookup. None is held here, so every colour resolves to
     * null and the shop lets the user pick the colour of the line.
     */
    private val knownVariantGids: Map<ShopifyProductName, String> = emptyMap()

    /**
     * The variant gid of the colour's product name, or null when none is known.
     */
    @JvmStatic
    fun parentVariantGid(productName: ShopifyProductName): String? = knownVariantGids[productName]
}
