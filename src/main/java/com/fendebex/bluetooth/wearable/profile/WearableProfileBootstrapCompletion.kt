/*
 * Holds the profile snapshot and the initial sync request that a profile bootstrap yields
 * together.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.wearable.WearableInitialSyncRequest

data class WearableProfileBootstrapCompletion(
    val profile: DeviceProfileSnapshot,
    val initialSyncRequest: WearableInitialSyncRequest,
)
