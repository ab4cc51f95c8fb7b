/*
 * Hands the name as is to device.settings.submitDeviceName and returns that call's result.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun submitDeviceName6(
    device: WearableDevice,
    name: String,
) = device.settings.submitDeviceName(name)
