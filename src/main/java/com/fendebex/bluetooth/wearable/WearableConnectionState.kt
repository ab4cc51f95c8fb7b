/*
 * Lists the lifecycle stages a wearable connection reports, from DISCONNECTED through CLOSED.
 */
package com.fendebex.bluetooth.wearable

enum class WearableConnectionState {
    DISCONNECTED,
    SEARCHING,
    CONNECTING,
    RECONNECTING,
    BONDING,
    DISCOVERING_SERVICES,
    SETTING_UP,
    READY,
    DISCONNECTING,
    CLOSED
}
