/*
 * Models three outcomes of routing a device-settings command: claimed with its BLE result, an
 * identity failure, or not claimed.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleResult

internal sealed interface NordicDeviceSettingsCommandRouteResult<out T> {
    data class Claimed<out T>(val result: BleResult<T>) : NordicDeviceSettingsCommandRouteResult<T>
    /**
     * Typed as Nothing so that, through the covariant T, this case fits any result type.
     */
    data class InvalidIdentity(val failure: BleFailure) : NordicDeviceSettingsCommandRouteResult<Nothing>
    data object NotClaimed : NordicDeviceSettingsCommandRouteResult<Nothing>
}
