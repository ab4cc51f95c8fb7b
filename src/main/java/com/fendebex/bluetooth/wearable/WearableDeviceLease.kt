/*
 * Pairs a wearable device, obtained from the fleet, with a suspend release call.
 */
package com.fendebex.bluetooth.wearable

import com.fendebex.bluetooth.transport.BleResult

interface WearableDeviceLease {
    val device: WearableDevice

    suspend fun release(): BleResult<Unit>
}
