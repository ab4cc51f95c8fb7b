/*
 * Declares the settings screen's device callbacks, keyed by MAC address rather than SbDevice
 * objects, and inherits the device-loading callbacks from LoadDevicesListener.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.SbDevice
import com.fendebex.devices.utilities.LoadDevicesListener

interface MainSettingsFragmentListener : LoadDevicesListener {
    fun onDevicePressed(device: SbDevice)
    fun onDeviceDelete(macAddress: String)
    fun onDevicePowerOff(macAddress: String)
    fun onDeviceConnect(macAddress: String, name: String)
    fun onDeviceDisconnect(macAddress: String)
    fun onDeviceSetupItemSelected()
}
