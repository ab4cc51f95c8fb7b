/*
 * Holds a sample rendering of UserPasswordScreen with two empty callbacks.
 */
package com.fendebex.pulse.ui.user.compose

import androidx.compose.runtime.Composable

internal object ComposableSingletonsUserPasswordScreenKt {
    val passwordScreenSample: @Composable () -> Unit = {
        UserPasswordScreen({}, {})
    }
}
