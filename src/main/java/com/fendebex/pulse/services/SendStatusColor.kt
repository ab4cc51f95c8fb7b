/*
 * Derives an identifier from the hardware revision, pairs it with a fixed color and returns the
 * metronome's reply.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.utilities.ColorUtilities

// Sets the status color for the pulse's hardware revision.
suspend fun WearableDevice.sendStatusColor(pulse: PulseDevice): BleResult<Unit> {
    val id = ColorUtilities.getStatusColorIdentifier(pulse.hardwareRevision)
    // The color is the same for every revision; only the identifier changes.
    val color = SbDeviceColor(0, 0, 0, 2)
    // A failure comes back unchanged.
    return metronome.sendStatusColor(id, color)
}
