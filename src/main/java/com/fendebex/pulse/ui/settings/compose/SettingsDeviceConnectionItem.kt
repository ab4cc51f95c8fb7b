/*
 * Pairs a device with a render token; connectionState defaults to the device's value when the item
 * is built.
 */
package com.fendebex.pulse.ui.settings.compose

import com.fendebex.devices.SbDevice

data class SettingsDeviceConnectionItem(
    val device: SbDevice,
    val renderToken: Int = 0,
    val connectionState: Int = device.connectionState
)
