/*
 * Declares suspending operations that register a wearable identity with its lease to obtain a
 * NordicSettingsClaim, release that claim, and forget an identity, each reporting its outcome as a
 * BleResult.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableIdentity

interface NordicMainServiceSettingsLifecycle {
    suspend fun register(
        identity: WearableIdentity,
        lease: WearableDeviceLease,
    ): BleResult<NordicSettingsClaim>

    suspend fun unregister(claim: NordicSettingsClaim): BleResult<Unit>

    /**
     * The legacyForget callback is handed to the implementation, which decides whether and when to
     * run it.
     */
    suspend fun forget(
        identity: WearableIdentity,
        legacyForget: suspend () -> Unit,
    ): BleResult<Unit>
}
