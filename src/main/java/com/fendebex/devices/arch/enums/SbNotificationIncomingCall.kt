/*
 * Three-state setting decoded from an index by ordinal, where any out-of-range index gives on.
 */
package com.fendebex.devices.arch.enums

enum class SbNotificationIncomingCall {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbNotificationIncomingCall {
            return values().firstOrNull { it.ordinal ==  index } ?: on
        }
    }
}
