/*
 * Stateless DisposableEffect result whose dispose does nothing, shared as one object.
 */
package com.fendebex.pulse.ui.subscriptions

import androidx.compose.runtime.DisposableEffectResult

internal object PrePaywallSheetSystemBarsEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
