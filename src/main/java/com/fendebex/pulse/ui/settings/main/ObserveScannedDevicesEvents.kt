/*
 * Forwards each scanned-devices event to the fragment, passing only its list of scanned devices.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeScannedDevicesEvents() {
    DeviceEventHub.scannedDevicesEvents.collect { event ->
        handleScannedDevices(event.scannedDevices)
    }
}
