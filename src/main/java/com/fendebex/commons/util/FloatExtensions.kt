/*
 * Converts a Float to its four big-endian bytes, and rounds it to a given number of decimals.
 */
package com.fendebex.commons.util

import java.nio.ByteBuffer
import kotlin.math.round

fun Float.toByteArray(): ByteArray {
    return ByteBuffer.allocate(FLOAT_BYTES)
        .putFloat(this) // big endian by default
        .array()
}

fun Float.round(decimals : Int): Float {
    var multiplier = 1.0f
    // Two decimals give a multiplier of 100f.
    repeat(decimals) { multiplier *= 10 }
    return round(this * multiplier) / multiplier
}

const val FLOAT_BYTES = java.lang.Float.SIZE / java.lang.Byte.SIZE
