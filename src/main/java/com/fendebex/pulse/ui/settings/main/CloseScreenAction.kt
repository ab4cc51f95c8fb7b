/*
 * Wraps the fragment's closeScreen as a no-argument function value.
 */
package com.fendebex.pulse.ui.settings.main

internal class CloseScreenAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.closeScreen()
    }
}
