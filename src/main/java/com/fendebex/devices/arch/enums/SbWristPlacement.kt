/*
 * Decoded from an index by ordinal: 1 is left, 2 is right, and out-of-range indices give left.
 */
package com.fendebex.devices.arch.enums

enum class SbWristPlacement {
    undefined, left, right;

    companion object {
        fun getValueAt(index: Int): SbWristPlacement {
            return values().firstOrNull { it.ordinal ==  index } ?: left
        }
    }
}
