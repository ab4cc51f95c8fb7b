/*
 * Decoded from an index by ordinal; unlike similar enums, out-of-range indices give undefined.
 */
package com.fendebex.devices.arch.enums

enum class SbVolumeAlarm {
    undefined, on, off;

    companion object {
        fun getValueAt(index: Int): SbVolumeAlarm {
            return values().firstOrNull { it.ordinal ==  index } ?: undefined
        }
    }
}
