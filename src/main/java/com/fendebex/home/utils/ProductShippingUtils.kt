/*
 * Builds a shipping label from the country CountryCode resolves for the context, and reports when
 * the label should be hidden.
 */
package com.fendebex.home.utils

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.commons.util.CountryCode

fun Context.getProductShippingText(): String {
    val countryName = CountryCode.getCountryName(this)
    // A null or empty country name gives the worldwide text.
    return if (!countryName.isNullOrEmpty()) {
        "${getString(R.string.HOME_PRODUCT_SHIPS_TO)} $countryName"
    } else {
        getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
    }
}

fun Context.shouldHideProductShippingText(): Boolean {
    // Matches "US" case-insensitively.
    return CountryCode.getCountryCode(this).equals("US", ignoreCase = true)
}
