/*
 * Wraps the fragment's resolveLocationRequirement as a no-argument function value for use as a
 * callback.
 */
package com.fendebex.pulse.ui.settings.main

internal class ResolveLocationRequirementAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.resolveLocationRequirement()
    }
}
