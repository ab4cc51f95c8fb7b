/*
 * Chooses settings insets and padding by whether the composable's context leads to MainActivity.
 * Under MainActivity, navigation-bar insets are zeroed and 56dp of accessory padding is added;
 * anywhere else, the navigation-bar insets apply and no extra padding is added.
 */
package com.fendebex.pulse.ui.settings.navigation

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.metronome.MainActivity

@Composable
internal fun settingsNavigationBarInsets(): WindowInsets {
    return if (isHostedInMainNavigation()) {
        WindowInsets(left = 0.dp)
    } else {
        WindowInsets.navigationBars
    }
}

@Composable
internal fun settingsAccessoryContentPadding(): Dp {
    return if (isHostedInMainNavigation()) 56.dp else 0.dp
}

@Composable
private fun isHostedInMainNavigation(): Boolean {
    // LocalContext can be a wrapper around the activity, so the loop follows baseContext until it
    // finds MainActivity or reaches a context that is not a wrapper.
    var context: Context = LocalContext.current
    while (context is ContextWrapper) {
        if (context is MainActivity) {
            return true
        }
        context = context.baseContext
    }
    return false
}
