/*
 * Computes shop prices after a fixed per-product discount and an optional discount from the active
 * marketing campaign. getDiscountedPrice applies the product discount first and then the campaign
 * discount to that reduced price, both through the same flooring helper. The product discount is
 * found by matching a normalized product identifier.
 */
package com.fendebex.commons.campaigns.utils

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import kotlin.math.floor
import kotlin.math.roundToInt

object ShopifyDiscount {
    private const val WAVE_DISCOUNT_PERCENTAGE = 35
    private const val WAVE_PRO_DISCOUNT_PERCENTAGE = 33

    @JvmOverloads
    fun getDiscountedPrice(
        normalPrice: Float,
        productIdentifier: String? = null,
        applyCampaignDiscount: Boolean = true
    ): Float {
        val permanentPrice = applyPercentageDiscount(
            normalPrice,
            getPermanentProductDiscountPercentage(productIdentifier)
        )
        return if (applyCampaignDiscount) {
            applyPercentageDiscount(
                permanentPrice,
                MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
            )
        } else {
            permanentPrice
        }
    }

    fun hasPermanentProductDiscount(productIdentifier: String?): Boolean =
        getPermanentProductDiscountPercentage(productIdentifier) != null

    fun getPermanentProductDiscountPercentage(productIdentifier: String?): Int? {
        // Matching ignores surrounding spaces and case; a null identifier means no permanent
        // discount.
        val normalizedIdentifier = productIdentifier
            ?.trim()
            ?.lowercase()
            ?: return null

        // Names are matched as substrings, links by their ending and the bare numeric identifier
        // exactly. The Wave Pro branch is tested first, so an identifier matching both branches
        // gets 33%.
        return when {
            normalizedIdentifier.contains(ShopifyProductName.wavePro.productName.lowercase()) ||
                normalizedIdentifier.contains("wave pro in-ear monitors") ||
                normalizedIdentifier.endsWith("/9187329835259") ||
                normalizedIdentifier.endsWith("product/9187329835259") ||
                normalizedIdentifier == "9187329835259" -> WAVE_PRO_DISCOUNT_PERCENTAGE

            normalizedIdentifier.contains(ShopifyProductName.wave.productName.lowercase()) ||
                normalizedIdentifier.contains("wave in-ear monitors") ||
                normalizedIdentifier.endsWith("/8222899831035") ||
                normalizedIdentifier.endsWith("product/8222899831035") ||
                normalizedIdentifier == "8222899831035" -> WAVE_DISCOUNT_PERCENTAGE

            else -> null
        }
    }

    private fun applyPercentageDiscount(price: Float, percentage: Int?): Float {
        if (percentage == null) return price

        // The discount amount is rounded down to a whole number, so 99.99 at 33% takes off 32 and
        // leaves about 67.99. The result is then kept from going below zero.
        val discountAmount = floor((price * percentage / 100).toDouble()).toFloat()
        return (price - discountAmount.roundToInt()).coerceAtLeast(0f)
    }
}
