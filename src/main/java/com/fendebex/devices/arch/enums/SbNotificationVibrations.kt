/*
 * Three-state setting decoded from an index by ordinal, where any out-of-range index gives on.
 */
package com.fendebex.devices.arch.enums

enum class SbNotificationVibrations {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbNotificationVibrations {
            return values().firstOrNull { it.ordinal ==  index } ?: on
        }
    }
}
