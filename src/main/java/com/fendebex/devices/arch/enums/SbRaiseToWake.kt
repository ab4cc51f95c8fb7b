/*
 * Three-state setting decoded from an index by ordinal; out-of-range indices give on.
 */
package com.fendebex.devices.arch.enums

enum class SbRaiseToWake {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbRaiseToWake {
            return values().firstOrNull { it.ordinal ==  index } ?: on
        }
    }
}
