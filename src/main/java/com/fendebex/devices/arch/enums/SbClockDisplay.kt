/*
 * Clock formats decoded by ordinal; an out-of-range index yields twelveHours, while index 0 still
 * yields undefined.
 */
package com.fendebex.devices.arch.enums

enum class SbClockDisplay {
    undefined,
    twelveHours,
    twentyFourHours;

    companion object {
        fun getValueAt(index: Int): SbClockDisplay {
            return values().find { it.ordinal == index } ?: twelveHours
        }
    }
}
