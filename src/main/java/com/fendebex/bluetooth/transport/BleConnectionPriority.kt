/*
 * Lists the three connection priority levels; connection options default to BALANCED.
 */
package com.fendebex.bluetooth.transport

enum class BleConnectionPriority {
    BALANCED,
    HIGH,
    LOW_POWER,
}
