/*
 * Maps true to 1 and false to 0 as a Byte.
 */
package com.fendebex.commons.util

fun Boolean.toByte(): Byte {
    return if (this) 1 else 0
}
