/*
 * Wraps the fragment's requestBluetoothPermission as a no-argument function value for use as a
 * callback.
 */
package com.fendebex.pulse.ui.settings.main

internal class RequestBluetoothPermissionAction(
    private val fragment: SettingsDeviceConnectionFragment
) : () -> Unit {
    override fun invoke() {
        fragment.requestBluetoothPermission()
    }
}
