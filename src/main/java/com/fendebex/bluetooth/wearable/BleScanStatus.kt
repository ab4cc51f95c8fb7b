/*
 * Lists the six lifecycle states reported in BleScanSnapshot.status.
 */
package com.fendebex.bluetooth.wearable

enum class BleScanStatus {
    IDLE,
    STARTING,
    SCANNING,
    STOPPING,
    FAILED,
    CLOSED,
}
