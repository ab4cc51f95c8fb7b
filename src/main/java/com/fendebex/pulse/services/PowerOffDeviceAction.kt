/*
 * Disconnects the device at the given mac address through the service's Nordic device controller
 * and returns that call's BleResult as is, without retrying or wrapping it.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import kotlinx.coroutines.CoroutineScope

internal class PowerOffDeviceAction(
    private val service: MainService,
    private val macAddress: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): BleResult<Unit> {
        return service.nordicDeviceController.disconnect(macAddress)
    }
}
