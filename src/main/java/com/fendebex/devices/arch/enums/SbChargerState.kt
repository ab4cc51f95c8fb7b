/*
 * Charger states decoded by ordinal; unknown indices such as 3 or -1 become unplugged, which is
 * also ordinal 0.
 */
package com.fendebex.devices.arch.enums

enum class SbChargerState {
    unplugged,
    charging,
    fullyCharged;

    companion object {
        fun getValueAt(index: Int): SbChargerState {
            return values().find { it.ordinal == index } ?: unplugged
        }
    }
}
