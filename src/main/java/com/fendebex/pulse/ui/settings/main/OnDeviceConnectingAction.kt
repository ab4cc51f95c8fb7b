/*
 * Exposes the fragment's onDeviceConnecting as a one-argument function value that takes the
 * clicked device.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.SbDevice

internal class OnDeviceConnectingAction(
    private val fragment: SettingsDeviceConnectionFragment
) : (SbDevice) -> Unit {
    override fun invoke(device: SbDevice) {
        fragment.onDeviceConnecting(device)
    }
}
