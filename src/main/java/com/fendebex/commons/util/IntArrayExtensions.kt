package com.fendebex.commons.util

/**
 * If the current [IntArray] is shorter than [desiredSize], trailing zeroes are added up to that size.
 */
fun IntArray.padArrayWithZerosToFitDesiredSize(desiredSize: Int): IntArray {

    // e.g. [1, 2] with desiredSize 4 gives [1, 2, 0, 0]; equal or longer arrays come back as the
    // same instance.
    if (size < desiredSize) {
        val expandedIntArray = IntArray(desiredSize)
        System.arraycopy(
            /* src = */ this,
            /* srcPos = */ 0,
            /* dest = */ expandedIntArray,
            /* destPos = */ 0,
            /* length = */ size
        )

        System.arraycopy(
            /* src = */ IntArray(desiredSize - size),
            /* srcPos = */ 0,
            /* dest = */ expandedIntArray,
            /* destPos = */ size,
            /* length = */ desiredSize - size
        )

        return expandedIntArray
    } else if (size > desiredSize) {
        SbLog.logw(
            "IntArrayExtensions",
            "Cannot pad zeroes to an array that exceeds the desired length. " +
                "Array: ${this}, desiredLength: $desiredSize"
        )
    }

    return this
}


/**
 * Each Int keeps only its low 8 bits, e.g. 255 becomes -1 and 256 becomes 0.
 */
fun IntArray.toByteArray() =
    fold(mutableListOf<Byte>(), { byteArray, i ->
        byteArray.add(i.toByte())
        byteArray
    }).toByteArray()
