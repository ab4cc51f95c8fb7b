/*
 * Holds compile-time constants for the shop: collection and product identifiers, collection
 * titles, protection-plan titles, the pre-order tag and base prices. Because each is a const val
 * in an object, its value is inlined at every use site, so callers must be recompiled after a
 * value changes.
 */
package com.shopify.sample.util.constants

object SbShopConstants {
    const val COLLECTION_ID = "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1"
    const val PROTECTION_PLAN_COLLECTION_TITLE = "gid://shopify/Collection/272803528888"
    const val COLLECTION_TITLE_APP_SHOP_LEGACY = "The Metronome app shop"
    const val COLLECTION_TITLE = "Mobile App iOS & Android"
    /**
     * isInPreOrder in ListItemViewModelExtensions looks for this value in a product's tags.
     */
    const val PRODUCT_PRE_ORDER_TAG = "pre-order"
    /**
     * These gid-style product IDs and the plan titles below come as one pair for each plan: Pulse,
     * Spark, Core and Core Steel.
     */
    const val PULSE_PROTECTION_PLAN_PRODUCT_ID = "gid://shopify/Product/6774866804920"
    const val SPARK_PROTECTION_PLAN_PRODUCT_ID = "gid://shopify/Product/8147650773243"
    const val CORE_PROTECTION_PLAN_PRODUCT_ID = "gid://shopify/Product/6774870081720"
    const val CORE_STEEL_PROTECTION_PLAN_PRODUCT_ID = "gid://shopify/Product/6774871064760"
    const val PULSE_PROTECTION_PLAN = "Pulse 3 year protection plan"
    const val SPARK_PROTECTION_PLAN = "Spark 3 year protection plan"
    const val CORE_STEEL_PROTECTION_PLAN = "Core Steel 3 year protection plan"
    const val CORE_PROTECTION_PLAN = "Core 3 year protection plan"
    const val PULSE_SINGLE_SKU_ID = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0Lzc0MTc2OTg4ODM="
    const val CORE_SINGLE_SKU_ID = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzQ0MzAyMDgyMDQ4NjU="
    const val CORE_STEEL_SINGLE_SKU_ID = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzQ0MzAyMDkzMTg5Nzc="

    /**
     * The f suffix makes these prices Float values, while priceAsDoubleOrNull returns a Double, so
     * comparing the two needs a conversion.
     */
    const val BASE_PRICE_MINUENDO = 169f
    const val BASE_PRICE_PULSE = 119f
    const val BASE_PRICE_WAVE_IN_EAR = 99f
    const val BASE_PRICE_WAVE_PRO_LEGACY = 399f
    const val BASE_PRICE_WAVE_PRO = 349f
    const val BASE_PRICE_CORE = 229f
}
