/*
 * Tests one bit by shifting it down to position zero; position 0 is the lowest bit.
 */
package com.fendebex.commons.util

fun Byte.isBitAOne(bitPosition: Int): Boolean {
    var value = toInt()
    if (bitPosition > 0) {
        value = value shr bitPosition
    }
    return value.rem(2) != 0
}
