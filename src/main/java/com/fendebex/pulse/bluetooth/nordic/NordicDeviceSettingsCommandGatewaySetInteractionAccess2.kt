/*
 * Forwards an interaction-access value unchanged to the wearable's settings and suspends until
 * that call finishes.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess

/**
 * The return type is inferred from the settings call.
 */
internal suspend fun submitInteractionAccess2(
    device: WearableDevice,
    access: PulseInteractionAccess,
) = device.settings.submitPulseInteractionAccess(access)
