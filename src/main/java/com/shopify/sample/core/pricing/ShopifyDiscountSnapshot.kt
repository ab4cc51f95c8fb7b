/*
 * Combines a product-specific discount with a sitewide discount that only counts during a
 * campaign, compounding the two into one percentage rather than adding them.
 */
package com.shopify.sample.core.pricing

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyUtil

data class ShopifyDiscountSnapshot(
    val sitewidePercentage: Int,
    val productPercentagesById: Map<String, Int>
) {
    fun effectiveDiscountPercentage(productId: String?): Float {
        val numericProductId = ShopifyUtil.toNumericShopifyProductId(productId)
        // The lookup uses the numeric form of the id, and a missing id counts as zero.
        val productPercentage = productPercentagesById[numericProductId]?.coerceIn(0, 100) ?: 0
        // The sitewide discount only applies while a marketing campaign is active.
        val activeCampaign = MarketingCampaign.activeCampaign
        val campaignPercentage = if (activeCampaign != null) {
            (activeCampaign.shopifyDiscountPercentage ?: sitewidePercentage).coerceIn(0, 100)
        } else {
            0
        }
        val sitewideFactor = 1f - (campaignPercentage / 100f)
        val productFactor = 1f - (productPercentage / 100f)
        // Discounts compound, so 20% campaign and 10% product give 1 - 0.8*0.9 = 0.28, which is
        // 28%.
        return (1f - (sitewideFactor * productFactor)) * 100f
    }
}
