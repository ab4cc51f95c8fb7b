/*
 * Formats a byte array as hex text, e.g. [0x01 0xAB] with the defaults.
 */
package com.fendebex.bluetooth

fun ByteArray.toHexString(
    separator: CharSequence = " ",
    prefix: CharSequence = "[",
    postfix: CharSequence = "]"
) = joinToString(separator, prefix, postfix) {
    String.format("0x%02X", it)
}
