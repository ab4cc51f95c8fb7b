/*
 * Three-state setting decoded from an index by ordinal; out-of-range indices give on.
 */
package com.fendebex.devices.arch.enums

enum class SbLowerToDark {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbLowerToDark {
            return values().firstOrNull { it.ordinal ==  index } ?: on
        }
    }
}
