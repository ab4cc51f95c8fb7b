/*
 * Zero-argument callback that also opens the settings paywall via the fragment.
 */
package com.fendebex.pulse.ui.settings.main

private class OpenSettingsPaywallAltAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.openSettingsPaywall()
}
