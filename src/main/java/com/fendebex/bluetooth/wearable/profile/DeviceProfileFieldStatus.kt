/*
 * Pairs a field's outcome state with an optional decode error or transport failure code.
 * Construction rejects any pairing that contradicts the state.
 */
package com.fendebex.bluetooth.wearable.profile

import com.fendebex.bluetooth.transport.BleFailureCode

data class DeviceProfileFieldStatus(
    val state: DeviceProfileFieldState,
    val decodeError: ProfileDecodeError? = null,
    val transportFailureCode: BleFailureCode? = null,
) {
    /**
     * Each failed require throws IllegalArgumentException. For example, TIMED_OUT with a failure
     * code passes, but AVAILABLE with a failure code, or MISSING with a decode error, throws.
     */
    init {
        require(state == DeviceProfileFieldState.MALFORMED || decodeError == null) {
            "A decode error can only accompany a malformed field."
        }
        require(transportFailureCode == null || state in TRANSPORT_FAILURE_STATES) {
            "A transport failure can only accompany a missing, timed-out, or failed field."
        }
        require(decodeError == null || transportFailureCode == null) {
            "A field status cannot contain both decoding and transport failures."
        }
    }

    private companion object {
        val TRANSPORT_FAILURE_STATES =
            setOf(
                DeviceProfileFieldState.MISSING,
                DeviceProfileFieldState.TIMED_OUT,
                DeviceProfileFieldState.FAILED,
            )
    }
}
