/*
 * Zero-argument callback that opens the settings paywall via the fragment.
 */
package com.fendebex.pulse.ui.settings.main

private class OpenSettingsPaywallAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.openSettingsPaywall()
}
