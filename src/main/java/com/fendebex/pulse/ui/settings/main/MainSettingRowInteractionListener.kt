/*
 * Declares the callbacks a settings row fires when the user taps about entries, banners, shop, app
 * or user settings, a URL, adding a device, or acts on a listed SbDevice.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.SbDevice

interface MainSettingRowInteractionListener {
    fun onAboutCLicked(aboutId: Int)
    fun onAdvertisementBannerInteraction()
    fun onShopInteraction()
    fun onAppSettingsInteraction()
    fun onUserInteraction()
    fun onDeviceInteraction(device: SbDevice, position: Int)
    fun onDevicePowerOff(device: SbDevice)
    fun onDeviceDelete(device: SbDevice)
    fun onDeviceConnect(device: SbDevice)
    fun onDeviceDisconnect(device: SbDevice)
    fun onAddASbDeviceInteraction()
    fun onUrlToOpen(urlToOpen: String)
}
