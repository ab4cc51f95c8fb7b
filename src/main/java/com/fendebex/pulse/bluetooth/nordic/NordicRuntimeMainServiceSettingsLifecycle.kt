/*
 * Adapts the main-service settings lifecycle to NordicWearableRuntime. register checks the lease's
 * device identity against the requested one before asking the runtime for a settings claim.
 * unregister and forget delegate to the runtime.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDeviceLease
import com.fendebex.bluetooth.wearable.WearableIdentity
import kotlin.Unit

internal object NordicRuntimeMainServiceSettingsLifecycle : NordicMainServiceSettingsLifecycle {
    override suspend fun register(
        identity: WearableIdentity,
        lease: WearableDeviceLease
    ): BleResult<NordicSettingsClaim> {
        // A lease for another device yields an INVALID_STATE failure tagged with the requested
        // address, and no claim is made.
        if (lease.device.identity != identity) {
            return BleResult.Failure(BleFailure(
                BleFailureCode.INVALID_STATE,
                "Nordic settings lease does not match the requested device.",
                "nordic.main_service.settings.register",
                identity.address
            ))
        }
        return NordicWearableRuntime.registerSettingsClaim(lease.device)
    }

    override suspend fun unregister(claim: NordicSettingsClaim): BleResult<Unit> {
        // Success is reported without checking any outcome from this call.
        NordicWearableRuntime.unregisterSettingsClaim(claim)
        return BleResult.Success(Unit)
    }

    override suspend fun forget(
        identity: WearableIdentity,
        legacyForget: suspend () -> Unit
    ): BleResult<Unit> = NordicWearableRuntime.forgetDevice(identity.address, legacyForget)
}
