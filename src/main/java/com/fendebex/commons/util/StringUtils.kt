package com.fendebex.commons.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Patterns
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

object StringUtils {

    /**
     * Passwords shorter than this are rejected at registration, as at login.
     */
    private const val MIN_PASSWORD_LENGTH = 6

    /**
     * Used to compare and sort names: "My Song" and "mysong" give the same key.
     */
    @JvmStatic
    fun lowerCaseAndNoSpaces(text: String): String =
        text.lowercase(Locale.getDefault()).replace(" ", "")

    @JvmStatic
    fun checkEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    @JvmStatic
    fun tooShort(password: String?): Boolean = (password?.length ?: 0) < MIN_PASSWORD_LENGTH

    /**
     * Cuts the text to at most maxLength characters, the last of them an ellipsis. A null text
     * gives "".
     */
    @JvmStatic
    fun ellipsize(text: String?, maxLength: Int): String {
        if (text == null) return ""
        if (maxLength <= 0) return ""
        return if (text.length <= maxLength) text else text.take(maxLength - 1) + "\u2026"
    }

    @JvmStatic
    fun replaceIfContains(text: String, target: String, replacement: String): String =
        text.replaceIfContains(target, replacement)

    /**
     * Drops a ".00" or ",00" decimal part from every price in the text, so "$30.00 $19.99"
     * becomes "$30 $19.99".
     */
    @JvmStatic
    fun formatPriceAndRemoveDoubleZero(price: String): String =
        price.replace(Regex("[.,]00(?!\\d)"), "")

    /**
     * Decodes a Base64 PNG string, as SharedPreferencesUtils.setBitmap stores it. An empty or
     * undecodable string gives null.
     */
    @JvmStatic
    fun convertToPngBitmap(encoded: String?): Bitmap? {
        if (encoded.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Replaces each known token (see Tokens) whose value is available: the Shopify country and
     * free-shipping threshold, and the active campaign's name, end date and discount depths. A
     * token without a value is left as it is.
     */
    @JvmStatic
    fun replaceTokensIfNeeded(text: String, context: Context?): String {
        if (!text.contains("{{")) return text
        var result = text
        for (token in Tokens.values()) {
            if (!result.contains(token.token)) continue
            val value = tokenValue(token) ?: continue
            result = result.replace(token.token, value)
        }
        return result
    }

    private fun tokenValue(token: Tokens): String? {
        val countryInfo = ShopifyCountryInfo.shopifyCountryInfo
        val campaign = MarketingCampaign.activeCampaign
        return when (token) {
            Tokens.LOCALIZED_FREE_SHIPPING_THRESHOLD -> try {
                NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
                    currency = Currency.getInstance(countryInfo.currency)
                }.format(countryInfo.threshold)
            } catch (e: IllegalArgumentException) {
                null
            }
            Tokens.SHIPPING_COUNTRY ->
                Locale("", countryInfo.countryCode).displayCountry.takeIf { it.isNotBlank() }
            Tokens.PROMOTION_NAME -> campaign?.localisedName ?: campaign?.name?.takeIf { it.isNotBlank() }
            Tokens.END_OF_PROMOTION_DATE -> campaign?.getEndTimeForCampaign()?.let {
                DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(Date(it))
            }
            Tokens.SHOPIFY_DISCOUNT_DEPTH -> campaign?.getShopifyDiscountPercentageForHomeVouchers()
            Tokens.PLUS_SUBSCRIPTION_DISCOUNT_DEPTH -> MarketingCampaign.discountBadgePercentage
            else -> null
        }
    }
}
