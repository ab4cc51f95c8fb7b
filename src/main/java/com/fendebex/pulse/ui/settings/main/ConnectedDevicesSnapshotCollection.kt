/*
 * Suspends while collecting the connected-devices snapshot stream from DeviceEventHub, handing
 * each snapshot to a collector bound to this settings fragment.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub

internal class ConnectedDevicesSnapshotCollection(
    private val fragment: SettingsFragment,
) {
    suspend operator fun invoke() {
        DeviceEventHub.connectedDevicesSnapshotEvents.collect(ConnectedDevicesSnapshotCollector(fragment))
    }
}
