/*
 * Carries everything known about a wearable once setup is ready; the handle session id defaults to
 * the profile snapshot's.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

data class WearableReadyEvent(
    val identity: WearableIdentity,
    val connectionGeneration: Long,
    val serviceGeneration: Long,
    val profile: DeviceProfileSnapshot,
    val initialSyncRequest: WearableInitialSyncRequest,
    val handleSessionId: Long = profile.handleSessionId,
)
