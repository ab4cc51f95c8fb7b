/*
 * Declares the operations the settings code calls outward: device actions mostly keyed by MAC
 * address, a snapshot refresh, navigation choices and a peer-count query, on top of
 * LoadDevicesListener.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.SbDevice
import com.fendebex.devices.utilities.LoadDevicesListener
import com.fendebex.pulse.ui.settings.navigation.SettingsNavigationRequest

interface SettingsFragmentListener : LoadDevicesListener {
    fun onDevicePressed(device: SbDevice)
    fun onDevicePowerOff(macAddress: String)
    fun onDeviceDisconnect(macAddress: String)
    fun onDeviceConnect(macAddress: String, name: String)
    fun onDeviceDelete(macAddress: String)
    fun refreshConnectedDeviceSnapshot()
    fun abletonLinkNumPeersConnected(): Int
    fun onDeviceSetupItemSelected()
    fun onCustomizeNavigationSelected()
    fun openSettings(request: SettingsNavigationRequest)
}
