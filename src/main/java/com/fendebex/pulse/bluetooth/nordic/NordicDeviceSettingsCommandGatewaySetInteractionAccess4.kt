/*
 * Passes the access value straight to device.settings.submitPulseInteractionAccess.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

/**
 * With an expression body, callers receive whatever that suspending settings call returns.
 */
internal suspend fun submitInteractionAccess4(
    device: WearableDevice,
    access: PulseInteractionAccess,
) = device.settings.submitPulseInteractionAccess(access)
