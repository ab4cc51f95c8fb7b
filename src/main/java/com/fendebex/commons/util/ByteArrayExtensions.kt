/*
 * Converts raw byte arrays into numbers, text and bitmaps. The numeric readers work from the first
 * four bytes, and toLong requires exactly four.
 */
package com.fendebex.commons.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.nio.ByteBuffer
import java.nio.charset.Charset

@Throws(IllegalArgumentException::class)
fun ByteArray.toLong(): Long {
    val byte = ByteBuffer.allocate(8)
    if (this.size != 4) throw IllegalArgumentException("Unexpected number of bytes, byteArray of size: ${this.size}")
    // Putting four zero bytes ahead of the input makes the big-endian read unsigned, so FF FF FF
    // FF gives 4294967295, not -1.
    byte.put(byteArrayOf(0, 0, 0, 0))
    byte.put(this)
    byte.flip()
    return byte.long
}

fun ByteArray.toIntLittleEndian(): Int {
    // Byte 0 is the least significant here, so 01 00 00 00 gives 1.
    return (this[3].toInt() and 0xff shl 24 or
            (this[2].toInt() and 0xff shl 16) or
            (this[1].toInt() and 0xff shl 8) or
            (this[0].toInt() and 0xff))
}

fun ByteArray.toIntBigEndian(): Int {
    return (this[0].toInt() shl 24 or
            (this[1].toInt() and 0xff shl 16) or
            (this[2].toInt() and 0xff shl 8) or
            (this[3].toInt() and 0xff))
}

fun ByteArray.toAsciiString(): String {
    return String(this, Charsets.US_ASCII).removeNonAsciiCharacters()
}

fun ByteArray.toUtf8String(): String {
    return String(this, Charset.forName("UTF-8"))
}

fun ByteArray.toFloat(): Float {
    // Reads the first four bytes as a big-endian IEEE float.
    return ByteBuffer.wrap(this).float
}

fun byteArrayOfInts(vararg ints: Int): ByteArray {
    val byte = ByteArray(ints.size)
    for (i in ints.indices) {
        // Only the low eight bits are kept, so 255 becomes -1.
        byte[i] = ints[i].toByte()
    }
    return byte
}

fun ByteArray.convertToPngBitmap(): Bitmap {
    return BitmapFactory.decodeByteArray(this, 0, this.size)
}
