/*
 * Formats prices for display in two ways: from a number, with the currency taken from a code, the
 * shop country or a fallback, or by reparsing price strings that carry their own symbol. The
 * string helpers keep non-digit characters as a prefix, convert Eastern digits, round to two
 * places and drop a zero fraction. NumberUtils forwards to them as static calls.
 */
@file:JvmName("NumberUtilsKt")

package com.fendebex.commons.util

import android.content.Context
import android.text.TextUtils
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

fun Number.formatPriceAsUsdSymbol(context: Context): String {
    return this.formatPriceWithCurrencyCode(context, null)
}

fun Number.formatPriceWithCurrencyCode(context: Context, currencyCode: String?): String {
    val price = this.toDouble()
    val format = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
        // Tries the given code first, then the shop country's currency, with null or empty meaning
        // USD. An unknown code makes Currency.getInstance throw, which falls back to CurrencyUtils
        // and then to USD.
        currency = try {
            Currency.getInstance(
                (currencyCode
                    ?: ShopifyCountryInfo.shopifyCountryInfo?.currency)
                    .let {
                        it.isNullOrEmpty().let { isEmpty ->
                            if (isEmpty) {
                                return@let "USD"
                            } else {
                                return@let it
                            }
                        }
                    }
            )
        } catch (e: Exception) {
            try {
                Currency.getInstance(CurrencyUtils.getValidCurrencySymbol(context).currencyCode)
            } catch (e: Exception) {
                Currency.getInstance("USD")
            }
        }
        // With a US default locale, 12.0 prints as $12 and 12.5 prints as $12.5.
        maximumFractionDigits = 2
        minimumFractionDigits = 0
    }
    return format.format(price)
}

fun String.formatSubscriptionPriceWithoutDiscount(): String {
    // Non-digit characters become the prefix in their original order, so "5 €" yields " €5".
    val currency = filter { !it.isDigit() && it != ',' && it != '.' }
    var numericPart = this
    // Convert Arabic-Indic and Persian digits to Latin digits
    if (containsArabicOrPersianDigits(numericPart)) {
        val format = NumberFormat.getInstance(Locale("en")).apply {
            isGroupingUsed = true
        }
        // Each run of Eastern digits is rewritten with English grouping, so four digits become
        // text like 1,234.
        numericPart = numericPart.replace(Regex("[\\u0660-\\u0669\\u06F0-\\u06F9]+")) { matchResult ->
            format.format(matchResult.value.toInt())
        }
    }
    val price = if (!TextUtils.isDigitsOnly((numericPart))) {
        if (numericPart.contains(",")) {
            numericPart.filter { it.isDigit() || it == ',' }.replace(",", ".").toDouble()
        } else {
            numericPart.filter { it.isDigit() || it == '.' }.toDouble()
        }
    } else {
        numericPart.toDouble()
    }
    // Rounds half up to two places, then "10.00" drops to "10" while "12.50" stays.
    val priceStr = BigDecimal(price.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()
    return currency + priceStr.removeSuffix(".0").removeSuffix(".00")
}

fun String.formatSubscriptionPriceWithDiscount(): String {
    val digitsRegEx = "[\\d,.]+"
    val currency = filter { !it.isDigit() && it != ',' && it != '.' }
    var numericPart = this
    // Convert Arabic-Indic and Persian digits to Latin digits
    if (containsArabicOrPersianDigits(numericPart)) {
        val format = NumberFormat.getInstance(Locale("en")).apply {
            isGroupingUsed = true
        }
        numericPart = numericPart.replace(Regex("[\\u0660-\\u0669\\u06F0-\\u06F9]+")) { matchResult ->
            format.format(matchResult.value.toInt())
        }
    }
    // Only the first run of digits, commas and dots counts, and a string with none parses as 0.
    val numbers = Regex(digitsRegEx).find(numericPart)?.value ?: "0"
    val cleanedValue = numbers.replace(",", ".").replace(Regex("\\.{2,}"), ".").let { value ->
        val parts = value.split(".")
        when {
            // With several dots, the first part stays whole and the next two digits form the
            // fraction, so "1.234.56" becomes "1.23".
            parts.size > 2 -> "${parts[0]}.${parts.drop(1).joinToString("").take(2)}"
            else -> value
        }
    }
    // Unparseable text such as "." yields 0.0.
    val price = try {
        cleanedValue.toDouble()
    } catch (e: NumberFormatException) {
        0.0
    }
    val priceStr = BigDecimal(price.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()
    return currency + priceStr.removeSuffix(".0").removeSuffix(".00")
}

fun String.formatSubscriptionPrice(): String {
    // Only swaps commas for dots; nothing is parsed or rounded.
    if (this.contains(",")) {
        return this.replace(",", ".")
    }
    return this
}

fun containsArabicOrPersianDigits(str: String): Boolean {
    // Covers the Arabic-Indic digits U+0660–U+0669 and the extended digits U+06F0–U+06F9.
    val regex = Regex("[\\u0660-\\u0669\\u06F0-\\u06F9]+")
    return regex.containsMatchIn(str)
}

/**
 * The helpers above in call form, for callers that write NumberUtils.formatPriceAsUsdSymbol(price, context).
 */
object NumberUtils {

    @JvmStatic
    fun formatPriceAsUsdSymbol(price: Number, context: Context): String = price.formatPriceAsUsdSymbol(context)

    @JvmStatic
    fun formatPriceWithCurrencyCode(price: Number, context: Context, currencyCode: String?): String =
        price.formatPriceWithCurrencyCode(context, currencyCode)

    @JvmStatic
    fun formatSubscriptionPrice(price: String): String = price.formatSubscriptionPrice()

    @JvmStatic
    fun formatSubscriptionPriceWithDiscount(price: String): String = price.formatSubscriptionPriceWithDiscount()

    @JvmStatic
    fun formatSubscriptionPriceWithoutDiscount(price: String): String = price.formatSubscriptionPriceWithoutDiscount()
}
