/*
 * On/off control decoded by ordinal; any index outside 0 to 2 defaults to on, not undefined.
 */
package com.fendebex.devices.arch.enums

enum class SbDeviceControl {
    undefined,
    on,
    off;

    companion object {

        fun getValueAt(index: Int): SbDeviceControl {
            return values().find { it.ordinal == index } ?: on
        }
    }
}
