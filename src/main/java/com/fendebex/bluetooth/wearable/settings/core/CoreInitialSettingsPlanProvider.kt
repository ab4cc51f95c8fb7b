/*
 * Declares an asynchronous source of the initial Core settings plan for a device identity and
 * profile snapshot, plus a NONE default.
 */
package com.fendebex.bluetooth.wearable.settings.core

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot

/**
 * Creates the initial Core settings plan for a device. Success with `null` means no plan.
 */
interface CoreInitialSettingsPlanProvider {
    suspend fun create(
        identity: WearableIdentity,
        profile: DeviceProfileSnapshot
    ): BleResult<CoreInitialSettingsPlan?>

    companion object {
        // Ignores identity and profile and always returns Success(null), which callers read as no
        // plan rather than a failure.
        val NONE: CoreInitialSettingsPlanProvider = object : CoreInitialSettingsPlanProvider {
            override suspend fun create(
                identity: WearableIdentity,
                profile: DeviceProfileSnapshot
            ): BleResult<CoreInitialSettingsPlan?> = BleResult.Success(null)
        }
    }
}
