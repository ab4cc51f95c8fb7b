/*
 * Turns a home product id into display text: a single price, or a struck-through price followed by
 * a discounted line. resolve maps the id to a fixed config and then prefers cached Shopify cart
 * pricing. On a cache miss it starts a background fetch and returns null, and onPriceUpdated tells
 * the caller to ask again. Without cart pricing it reads a stored base price, falls back to a
 * hardcoded price, and applies a cached percentage discount. Missing discount snapshots are
 * fetched as a side effect of resolving, and each fetch that returns data fires onPriceUpdated.
 */
package com.fendebex.home.v4.price

import android.content.Context
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.model.product.FeaturedProductDisplayPrice

class HomeFeaturedPriceResolver(
    private val context: Context,
    private val onPriceUpdated: (() -> Unit)? = null
) {
    /**
     * Returns null for accessories, for unknown ids and while cart pricing is still loading, so
     * callers should read null as no price to show yet.
     */
    fun resolve(productId: String): FeaturedProductDisplayPrice? {
        if (productId == ACCESSORIES_ID) {
            return null
        }
        if (!shouldShowPrices()) {
            return null
        }

        val config = priceConfig(productId) ?: return null
        resolveShopifyCartPrice(config)?.let { return it }
        // For cart-priced products, a cache miss stops here with null instead of showing a stored
        // or fallback price; the fetch started above later prompts a retry.
        if (config.requiresShopifyCartPricing) {
            return null
        }

        val basePrice = resolveBasePrice(config)
        // The base and discounted texts share the repository's display currency, while the cart
        // path formats in the cart's own currency code.
        val displayCurrencyCode = ShopifyCartPricingRepository.displayCurrencyCode(context)
        val displayBasePrice = NumberUtils.formatPriceWithCurrencyCode(
            basePrice,
            context,
            displayCurrencyCode,
        )
        val discountedPrice = resolveDiscountedPrice(
            basePrice = basePrice,
            productIdentifier = config.productIdentifier,
        )
        if (discountedPrice == null) {
            return FeaturedProductDisplayPrice(
                primaryText = displayBasePrice,
            )
        }

        return FeaturedProductDisplayPrice(
            primaryText = displayBasePrice,
            primaryStrikethrough = true,
            secondaryText = NumberUtils.formatPriceWithCurrencyCode(
                discountedPrice,
                context,
                displayCurrencyCode,
            ),
        )
    }

    /**
     * Reads the cart cache first; the fetch callback only signals that data arrived and gives no
     * price to this call.
     */
    private fun resolveShopifyCartPrice(config: ProductPriceConfig): FeaturedProductDisplayPrice? {
        if (!config.requiresShopifyCartPricing) {
            return null
        }

        val cartPricing = ShopifyCartPricingRepository.cachedCartPricing(
            context,
            config.productIdentifier,
        )
        if (cartPricing == null) {
            ShopifyCartPricingRepository.fetchCartPricing(
                context,
                config.productIdentifier,
            ) { pricing ->
                if (pricing != null) {
                    onPriceUpdated?.invoke()
                }
            }
            return null
        }

        val formattedPrice = NumberUtils.formatPriceWithCurrencyCode(
            cartPricing.subtotalAmount,
            context,
            cartPricing.currencyCode,
        )

        // A missing discount snapshot is requested so a later onPriceUpdated can redraw with it;
        // this call still uses whatever totalDiscountAmount reports now.
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { snapshot ->
                if (snapshot != null) {
                    onPriceUpdated?.invoke()
                }
            }
        }

        val discountAmount = ShopifyCartPricingRepository.totalDiscountAmount(context, cartPricing)
        // A zero or negative discount shows only the subtotal, with no strikethrough.
        if (discountAmount <= 0f) {
            return FeaturedProductDisplayPrice(
                primaryText = formattedPrice,
            )
        }

        val discountedAmount = ShopifyCartPricingRepository.discountedPrice(context, cartPricing)
        return FeaturedProductDisplayPrice(
            primaryText = formattedPrice,
            primaryStrikethrough = true,
            secondaryText = NumberUtils.formatPriceWithCurrencyCode(
                discountedAmount,
                context,
                cartPricing.currencyCode,
            ),
        )
    }

    /**
     * Returns true on every call, so resolve never stops at this check.
     */
    private fun shouldShowPrices(): Boolean {
        return true
    }

    /**
     * Maps each supported id to its preference key, hardcoded fallback and Shopify product name;
     * any other id gives null.
     */
    private fun priceConfig(productId: String): ProductPriceConfig? {
        return when (productId) {
            CORE_2_ID -> ProductPriceConfig(
                prefKey = "discover_section_base_price_core",
                fallbackPrice = CORE_2_PRICE,
                productIdentifier = ShopifyProductName.core2.productName,
                requiresShopifyCartPricing = true,
            )
            WAVE_IN_EAR_ID -> ProductPriceConfig(
                prefKey = "discover_section_base_price_wave_in_ear",
                fallbackPrice = WAVE_IN_EAR_PRICE,
                productIdentifier = ShopifyProductName.wave.productName,
                requiresShopifyCartPricing = true,
            )
            PULSE_ID -> ProductPriceConfig(
                prefKey = "discover_section_base_price_pulse",
                fallbackPrice = PULSE_PRICE,
                productIdentifier = ShopifyProductName.pulse.productName,
                requiresShopifyCartPricing = true,
            )
            WAVE_PRO_ID -> ProductPriceConfig(
                prefKey = "discover_section_base_price_wave_pro",
                fallbackPrice = WAVE_PRO_PRICE,
                productIdentifier = ShopifyProductName.wavePro.productName,
                requiresShopifyCartPricing = true,
                legacyFallbackPrice = WAVE_PRO_LEGACY_FALLBACK_PRICE,
            )
            MINUENDO_ID -> ProductPriceConfig(
                prefKey = "discover_section_base_price_minuendo",
                fallbackPrice = MINUENDO_PRICE,
                productIdentifier = ShopifyProductName.minuendoearplugs.productName,
                requiresShopifyCartPricing = true,
            )
            else -> null
        }
    }

    /**
     * Returns the stored float, or the fallback when nothing is stored. When legacyFallbackPrice
     * is set, a stored value equal to it is replaced by the current fallback: for wave_pro a
     * stored 399 becomes 349, while a stored 379 stays 379.
     */
    private fun resolveBasePrice(config: ProductPriceConfig): Float {
        val storedPrice = SharedPreferencesUtils.getFloat(
            context,
            config.prefKey,
            config.fallbackPrice,
        )
        val legacyFallbackPrice = config.legacyFallbackPrice ?: return storedPrice
        return if (storedPrice == legacyFallbackPrice) {
            config.fallbackPrice
        } else {
            storedPrice
        }
    }

    private fun resolveDiscountedPrice(
        basePrice: Float,
        productIdentifier: String,
    ): Float? {
        val productGid = ShopifyUtil.fallbackShopifyProductGid(productIdentifier)
        // The percentage is read before any fetch starts, so a newly fetched snapshot only affects
        // later calls, which onPriceUpdated prompts.
        val snapshot = ShopifyDiscountSnapshotRepository.cachedEffectiveDiscountPercentage(productGid)
        if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
            ShopifyDiscountSnapshotRepository.fetchSnapshot { fetchedSnapshot ->
                if (fetchedSnapshot != null) {
                    onPriceUpdated?.invoke()
                }
            }
        }

        // A missing or non-positive percentage means no discount line; for example, 0 returns null
        // and resolve shows the base price alone.
        if (snapshot == null || snapshot <= 0f) {
            return null
        }

        return ShopifyDiscountSnapshotRepository.applyPercentageDiscount(
            basePrice,
            snapshot,
        )
    }

    /**
     * Only the wave_pro config sets legacyFallbackPrice; requiresShopifyCartPricing defaults to
     * false, but every config above sets it to true.
     */
    private data class ProductPriceConfig(
        val prefKey: String,
        val fallbackPrice: Float,
        val productIdentifier: String,
        val legacyFallbackPrice: Float? = null,
        val requiresShopifyCartPricing: Boolean = false,
    )

    /**
     * The ids are the productId strings callers pass in, and the prices are plain floats that get
     * a currency code only when formatted.
     */
    private companion object {
        private const val WAVE_IN_EAR_ID = "wave_in_ear"
        private const val WAVE_PRO_ID = "wave_pro"
        private const val CORE_2_ID = "core_2"
        private const val PULSE_ID = "pulse"
        private const val MINUENDO_ID = "minuendo"
        private const val ACCESSORIES_ID = "accessories"

        private const val WAVE_IN_EAR_PRICE = 99f
        private const val WAVE_PRO_PRICE = 349f
        private const val WAVE_PRO_LEGACY_FALLBACK_PRICE = 399f
        private const val CORE_2_PRICE = 229f
        private const val PULSE_PRICE = 119f
        private const val MINUENDO_PRICE = 169f
    }
}
