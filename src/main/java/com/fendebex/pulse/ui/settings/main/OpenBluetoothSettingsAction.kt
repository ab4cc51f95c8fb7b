/*
 * Wraps the fragment's openBluetoothSettings as a no-argument function value for use as a
 * callback.
 */
package com.fendebex.pulse.ui.settings.main

internal class OpenBluetoothSettingsAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openBluetoothSettings()
    }
}
