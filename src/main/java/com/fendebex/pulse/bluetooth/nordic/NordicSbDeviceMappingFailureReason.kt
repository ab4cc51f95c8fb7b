/*
 * Reasons that mapping to an SbDevice can fail, carried by NordicSbDeviceMappingResult.Failure.
 */
package com.fendebex.pulse.bluetooth.nordic

enum class NordicSbDeviceMappingFailureReason {
    INCOMPLETE_PROFILE,
    UNSUPPORTED_PRODUCT,
    ADDRESS_MISMATCH,
    DEVICE_FAMILY_MISMATCH,
}
