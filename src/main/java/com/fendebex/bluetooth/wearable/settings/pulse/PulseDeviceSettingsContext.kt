/*
 * Bundles a device profile snapshot with a firmware version that may be null.
 */
package com.fendebex.bluetooth.wearable.settings.pulse

import com.fendebex.bluetooth.wearable.profile.DeviceProfileSnapshot
import com.fendebex.bluetooth.wearable.profile.ProfileVersion

data class PulseDeviceSettingsContext(
    val profile: DeviceProfileSnapshot,
    val firmware: ProfileVersion?,
)
