/*
 * Collects connected-device snapshots, publishes each one as a list to the shared
 * connected-devices live data, then clears devices with connectionState 4 from the fragment's
 * removed-MAC set.
 */
package com.fendebex.pulse.ui.settings.main

import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedDevicesSnapshotCollector(
    private val fragment: SettingsFragment,
) : FlowCollector<DeviceEventHub.ConnectedDevicesSnapshotPayload> {
    override suspend fun emit(payload: DeviceEventHub.ConnectedDevicesSnapshotPayload) {
        val connectedSnapshot = payload.devices.values.toList()
        ConnectedDevicesLiveData.get().value = connectedSnapshot
        // Both sides are normalized with the same fragment method, so MAC formatting differences
        // do not block a match.
        val connectedMacs = connectedSnapshot
            .asSequence()
            .filter { it.connectionState == 4 }
            .map { fragment.normalizeMacAddress(it.macAddress) }
            .toSet()
        // If no device is in state 4, the removed set is not rebuilt.
        if (connectedMacs.isNotEmpty()) {
            fragment.removedDeviceMacAddresses = fragment.removedDeviceMacAddresses
                .filterNot { connectedMacs.contains(fragment.normalizeMacAddress(it)) }
                .toSet()
        }
    }
}
