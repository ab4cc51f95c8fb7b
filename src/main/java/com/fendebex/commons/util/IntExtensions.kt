/*
 * Converts an Int to its four big-endian bytes and tests single bits.
 */
package com.fendebex.commons.util

import java.nio.ByteBuffer

val TAG = "IntExtensions"

fun Int.toByteArray() = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(this).array()

fun Int.isBitAOne(bitPosition: Int): Boolean {

    var byteNumber = this
    if (bitPosition > 0) {
        byteNumber = byteNumber shr bitPosition
    }

    // Zero or negative positions test bit 0. A negative odd value gives remainder -1, which still
    // counts as set.
    return byteNumber % 2 != 0
}
