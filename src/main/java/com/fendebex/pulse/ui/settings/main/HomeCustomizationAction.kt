/*
 * Zero-argument callback that opens home customization through the fragment.
 */
package com.fendebex.pulse.ui.settings.main

private class HomeCustomizationAction(private val fragment: SettingsFragment) : Function0<Unit> {
    override fun invoke() = fragment.openHomeCustomization()
}
