/*
 * Callback passing each given device to the fragment's remove-from-app handler.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.SbDevice

private class RemoveDeviceAction(private val fragment: SettingsFragment) : Function1<SbDevice, Unit> {
    override fun invoke(device: SbDevice) = fragment.removeDeviceFromApp(device)
}
