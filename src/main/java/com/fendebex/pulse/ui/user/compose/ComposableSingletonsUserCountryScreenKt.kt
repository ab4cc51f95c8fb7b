/*
 * Supplies a fixed sample rendering of UserCountryScreen with hard-coded options and no-op
 * callbacks.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.runtime.Composable

internal object ComposableSingletonsUserCountryScreenKt {
    /**
     * Passes seven options and the code "DE", which matches the Germany entry, along with two
     * empty lambdas.
     */
    val countryScreenSample: @Composable () -> Unit = {
        UserCountryScreen(listOf(UserCountryOption("AU", "Australia"), UserCountryOption("BR", "Brazil"), UserCountryOption("CA", "Canada"), UserCountryOption("DE", "Germany"), UserCountryOption("IN", "India"), UserCountryOption("JP", "Japan"), UserCountryOption("US", "United States")), "DE", {}, {})
    }
}
