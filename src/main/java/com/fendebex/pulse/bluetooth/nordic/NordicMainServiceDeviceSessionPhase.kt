/*
 * Lists the lifecycle phases a device session can be in.
 */
package com.fendebex.pulse.bluetooth.nordic

enum class NordicMainServiceDeviceSessionPhase {
    CLAIMING_SETTINGS,
    CONNECTING,
    RECONNECTING,
    READY,
    RECONNECT_FAILED,
    DISCONNECTING,
    FORGETTING,
}
