/*
 * Device output modes. getValueAt maps an ordinal to its constant, or UNKNOWN when out of range.
 */
package com.fendebex.devices.constants

enum class SbDeviceModality {
    FULL_OUTPUT,
    HAPTIC,
    VISUAL,
    NO_OUTPUT,
    UNKNOWN;

    companion object {
        fun getValueAt(index: Int): SbDeviceModality {
            val modality = values().find { it.ordinal == index }
            return modality ?: UNKNOWN
        }
    }
}
