/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition, it shows the
 * status bars again and has the activity reapply its navigation bar setting for the current
 * paywall style.
 */
package com.fendebex.pulse.ui.subscriptions

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class LandscapeSystemBarsEffect(
    private val activity: PaywallActivity
) : DisposableEffectResult {
    override fun dispose() {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            .show(WindowInsetsCompat.Type.statusBars())
        activity.applyNavigationBarForCurrentPaywallStyle()
    }
}
