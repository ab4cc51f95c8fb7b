/*
 * Converts a Short into two big-endian bytes.
 */
package com.fendebex.commons.util

import java.nio.ByteBuffer

fun Short.toByteArray(): ByteArray =
    ByteBuffer.allocate(2).putShort(this).array()
