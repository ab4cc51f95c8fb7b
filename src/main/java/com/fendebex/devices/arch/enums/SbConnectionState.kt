/*
 * Connection lifecycle states as plain constants, with no decoding helper or fallback.
 */
package com.fendebex.devices.arch.enums

enum class SbConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Unavailable,
    SetupFinished,
    Disconnecting,
    Timeout,
    Searching,
}
