/*
 * Wraps the fragment's openWearablesStore as a no-argument function value for use as a callback.
 */
package com.fendebex.pulse.ui.settings.main

internal class OpenWearablesStoreAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openWearablesStore()
    }
}
