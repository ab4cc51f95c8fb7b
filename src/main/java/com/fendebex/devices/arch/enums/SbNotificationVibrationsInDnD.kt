/*
 * Three-state setting decoded from an index by ordinal, where any out-of-range index gives on.
 */
package com.fendebex.devices.arch.enums

enum class SbNotificationVibrationsInDnD {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbNotificationVibrationsInDnD {
            return values().firstOrNull { it.ordinal ==  index } ?: on
        }
    }
}
