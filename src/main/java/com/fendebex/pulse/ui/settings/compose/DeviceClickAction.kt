/*
 * Wraps a device click callback as a no-argument action bound to one list item.
 */
package com.fendebex.pulse.ui.settings.compose

import com.fendebex.devices.SbDevice

internal class DeviceClickAction(
    private val onDeviceClick: (SbDevice) -> Unit,
    private val item: SettingsDeviceConnectionItem,
) : () -> Unit {
    override fun invoke() = onDeviceClick(item.device)
}
