/*
 * Outcome of mapping to an SbDevice: the mapped device on success, otherwise a failure reason.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.devices.SbDevice

sealed interface NordicSbDeviceMappingResult {
    data class Success(val device: SbDevice) : NordicSbDeviceMappingResult
    data class Failure(val reason: NordicSbDeviceMappingFailureReason) : NordicSbDeviceMappingResult
}
