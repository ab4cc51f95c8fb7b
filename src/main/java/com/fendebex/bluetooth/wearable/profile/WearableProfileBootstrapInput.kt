/*
 * Bundles what a profile bootstrap needs: the wearable's identity, transport snapshot and optional
 * discovery data. It also carries callbacks for reporting setup phases, checking whether the
 * generation is still current, and synchronizing device settings against a profile snapshot.
 * handleSessionId defaults to 0.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleConnectionSnapshot
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.WearableSetupPhase
import com.fendebex.bluetooth.wearable.settings.WearableSettingsInitializationOutcome

data class WearableProfileBootstrapInput(
    val identity: WearableIdentity,
    val handleSessionId: Long = 0L,
    val transportSnapshot: BleConnectionSnapshot,
    val discovery: DiscoveredWearable?,
    val onPhase: (WearableSetupPhase) -> Unit,
    val isCurrentGeneration: () -> Boolean,
    val synchronizeDeviceSettings: suspend (DeviceProfileSnapshot) -> BleResult<WearableSettingsInitializationOutcome>,
)
