/*
 * Names the seven lifecycle stages a connection snapshot can report; snapshots default to
 * DISCONNECTED.
 */
package com.fendebex.bluetooth.transport

enum class BleConnectionState {
    DISCONNECTED,
    CONNECTING,
    RECONNECTING,
    DISCOVERING_SERVICES,
    READY,
    DISCONNECTING,
    CLOSED,
}
