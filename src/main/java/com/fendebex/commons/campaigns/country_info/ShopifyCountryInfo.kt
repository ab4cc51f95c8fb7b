/*
 * Maps one Parse "ShopifyCountryInfo" record to typed properties for a country's free-shipping
 * threshold, delivery window, tax and shipping flags, and currency. Each property reads and writes
 * its field through the key constants in the companion. Missing string fields fall back to the
 * device's default locale, and boolean reads that throw return false. The companion also holds one
 * shared, mutable instance that any caller can replace.
 */
package com.fendebex.commons.campaigns.country_info

import com.parse.ParseClassName
import com.parse.ParseObject
import java.util.Currency
import java.util.Locale

@ParseClassName("ShopifyCountryInfo")
class ShopifyCountryInfo : ParseObject() {

    companion object {
        const val FIELD_COUNTRY_CODE = "countryCode"
        const val FIELD_THRESHOLD = "threshold"
        const val FIELD_SHIPPING_DAYS_MIN = "shippingDaysMin"
        const val FIELD_SHIPPING_DAYS_MAX = "shippingDaysMax"
        const val FIELD_IS_TAX_INCLUDED = "isTaxIncluded"
        const val FIELD_IS_SHIPPING_AVAILABLE = "isShippingAvailable"
        const val FIELD_IS_FREE_SHIPPING_AVAILABLE = "isFreeShippingAvailable"
        const val FIELD_CURRENCY = "currency"

        @get:JvmName("shopifyCountryInfo")
        var shopifyCountryInfo: ShopifyCountryInfo = ShopifyCountryInfo()

        /**
         * Call form of shopifyCountryInfo.
         */
        fun getShopifyCountryInfo(): ShopifyCountryInfo? = shopifyCountryInfo
    }

    /**
     * When the field is absent, this returns the default locale's country, such as "US" on an
     * en_US device, without storing it.
     */
    var countryCode: String
        get() = getString(FIELD_COUNTRY_CODE) ?: Locale.getDefault().country
        set(value) {
            put(FIELD_COUNTRY_CODE, value)
        }

    /**
     * Like the two day counts, this reads as 0 when the key holds no number.
     */
    var threshold: Double
        get() = getDouble(FIELD_THRESHOLD)
        set(value) {
            put(FIELD_THRESHOLD, value)
        }

    var shippingDaysMin: Int
        get() = getInt(FIELD_SHIPPING_DAYS_MIN)
        set(value) {
            put(FIELD_SHIPPING_DAYS_MIN, value)
        }

    var shippingDaysMax: Int
        get() = getInt(FIELD_SHIPPING_DAYS_MAX)
        set(value) {
            put(FIELD_SHIPPING_DAYS_MAX, value)
        }

    var isTaxIncluded: Boolean
        get() = try {
            getBoolean(FIELD_IS_TAX_INCLUDED)
        } catch (_: Exception) {
            false
        }
        set(value) {
            put(FIELD_IS_TAX_INCLUDED, value)
        }

    var isShippingAvailable: Boolean
        get() = try {
            getBoolean(FIELD_IS_SHIPPING_AVAILABLE)
        } catch (_: Exception) {
            false
        }
        set(value) {
            put(FIELD_IS_SHIPPING_AVAILABLE, value)
        }

    var isFreeShippingAvailable: Boolean
        get() = try {
            getBoolean(FIELD_IS_FREE_SHIPPING_AVAILABLE)
        } catch (_: Exception) {
            false
        }
        set(value) {
            put(FIELD_IS_FREE_SHIPPING_AVAILABLE, value)
        }

    var currency: String
        get() = getString(FIELD_CURRENCY) ?: Currency.getInstance(Locale.getDefault()).currencyCode
        set(value) {
            put(FIELD_CURRENCY, value)
        }


    /**
     * Uses the Date's toString form, or "N/A" for an object that has not been saved and so has no
     * createdAt.
     */
    fun getCreatedAtFormatted(): String {
        return createdAt?.toString() ?: "N/A"
    }
}
