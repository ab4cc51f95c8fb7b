/*
 * Passes the given name unchanged to the device's settings submitDeviceName call.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.WearableDevice

internal suspend fun submitDeviceName4(
    device: WearableDevice,
    name: String,
) = device.settings.submitDeviceName(name)
