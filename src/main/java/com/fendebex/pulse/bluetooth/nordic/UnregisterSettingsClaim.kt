/*
 * Passes the settings claim to the registry's settings lifecycle to unregister it, and returns the
 * lifecycle's result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult

internal suspend fun NordicMainServiceDeviceSessionRegistry.unregisterSettingsClaim(
    claim: NordicSettingsClaim
): BleResult<Unit> {
    return settingsLifecycle.unregister(claim)
}
