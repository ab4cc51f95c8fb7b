/*
 * Stores device profile snapshots keyed by wearable identity. load may return null, and commit
 * reports success or failure through BleResult.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity

interface WearableProfileRepository {
    suspend fun load(identity: WearableIdentity): DeviceProfileSnapshot?

    suspend fun commit(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot,
    ): BleResult<Unit>
}
