package com.fendebex.bluetooth.wearable.profile

/**
 * Outcome for one profile item.
 */
enum class DeviceProfileFieldState {
    NOT_REQUESTED,
    AVAILABLE,
    /**
     * Only MISSING, TIMED_OUT and FAILED may carry a transport failure code; only MALFORMED a
     * decode error.
     */
    MISSING,
    TIMED_OUT,
    FAILED,
    MALFORMED,
    UNSUPPORTED,
    DEFERRED,
}
