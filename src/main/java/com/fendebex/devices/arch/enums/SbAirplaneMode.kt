/*
 * Three-state mode decoded by ordinal; any index outside 0 to 2 falls back to off, never
 * undefined.
 */
package com.fendebex.devices.arch.enums

enum class SbAirplaneMode {
    undefined,
    on,
    off;

    companion object {
        fun getValueAt(index: Int): SbAirplaneMode {
            return values().find { it.ordinal == index } ?: off
        }
    }
}
