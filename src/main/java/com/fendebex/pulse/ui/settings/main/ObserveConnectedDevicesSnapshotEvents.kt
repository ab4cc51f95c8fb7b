/*
 * Forwards each connected-devices snapshot from the device event hub to the fragment, passing only
 * its device list.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal suspend fun SettingsDeviceConnectionFragment.observeConnectedDevicesSnapshotEvents() {
    DeviceEventHub.connectedDevicesSnapshotEvents.collect { snapshot ->
        handleConnectedDevices(snapshot.devices)
    }
}
