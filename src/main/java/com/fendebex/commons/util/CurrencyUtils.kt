/*
 * Maps the user's country code from CountryCode.getCountryCode to its currency. It keeps that
 * currency only if it is one of seven allowed ones (USD, AUD, CAD, EUR, GBP, HKD, JPY) and
 * otherwise uses US dollars. One method returns the Currency and the other returns its ISO code
 * string.
 */
package com.fendebex.commons.util

import android.content.Context
import java.util.Currency
import java.util.Locale

object CurrencyUtils {
    fun getValidCurrencySymbol(context: Context): Currency {
        return try {
            val userCountryCode = CountryCode.getCountryCode(context)
            // Currency.getInstance throws IllegalArgumentException for an unsupported country and
            // returns null for a region with no currency, so both cases end in USD. Example: "DE"
            // gives EUR, which is kept; "IN" gives INR, which is not allowed and becomes USD.
            val currency = Currency.getInstance(Locale("", userCountryCode)) ?: Currency.getInstance(Locale.US)

            // Validate if the currency is in the allowed currencies list
            if (currency.currencyCode in listOf("USD", "AUD", "CAD", "EUR", "GBP", "HKD", "JPY")) {
                currency
            } else {
                Currency.getInstance(Locale.US)
            }
        } catch (e: IllegalArgumentException) {
            Currency.getInstance(Locale.US)
        }
    }

    fun getValidCurrencyCode(context: Context): String {
        val userCountryCode = CountryCode.getCountryCode(context)
        // Only the lookup is inside try here, but the allowed-list filter below gives the same
        // result as getValidCurrencySymbol.
        val currency = try {
            Currency.getInstance(Locale("", userCountryCode)) ?: Currency.getInstance(Locale.US)
        } catch (e: IllegalArgumentException) {
            Currency.getInstance(Locale.US)
        }

        // Validate if the currency code is in the allowed list
        return if (currency.currencyCode in listOf("USD", "AUD", "CAD", "EUR", "GBP", "HKD", "JPY")) {
            currency.currencyCode
        } else {
            Currency.getInstance(Locale.US).currencyCode
        }
    }
}
