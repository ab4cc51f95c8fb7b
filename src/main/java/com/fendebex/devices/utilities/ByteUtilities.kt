package com.fendebex.devices.utilities

/**
 * Reads a byte as a value from 0 to 255, so 0xFF gives 255 rather than -1.
 */
fun byteToUnsignedInt(value: Byte): Int {
    return value.toInt() and 0xFF
}
