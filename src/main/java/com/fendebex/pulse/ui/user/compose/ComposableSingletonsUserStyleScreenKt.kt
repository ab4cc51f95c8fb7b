/*
 * Supplies a fixed sample rendering of UserStyleScreen with five hard-coded options.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.runtime.Composable

internal object ComposableSingletonsUserStyleScreenKt {
    /**
     * "kMusicalStyleJazz" matches the third option's code; the two trailing lambdas do nothing, so
     * interacting with this sample has no effect.
     */
    val styleScreenSample: @Composable () -> Unit = {
        val styles = listOf(UserStyleOption("kMusicalStyleClassical", "Classical"), UserStyleOption("kMusicalStyleCountry", "Country"), UserStyleOption("kMusicalStyleJazz", "Jazz"), UserStyleOption("kMusicalStyleRock", "Rock"), UserStyleOption("kMusicalStyleNotClassified", "I'm not a Musician"))
        UserStyleScreen(styles, "kMusicalStyleJazz", {}, {})
    }
}
