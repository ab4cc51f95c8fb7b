/*
 * Copies the list's bytes, in order, into a new ByteArray of the same size.
 */
package com.fendebex.commons.util

import java.util.ArrayList

internal fun ArrayList<Byte>.getByteArrayFromArrayList(): ByteArray {

    val byteIndexList = ByteArray(this.size)

    var j = 0
    for (byteIndex in this) {
        byteIndexList[j] = byteIndex
        j++
    }

    return byteIndexList
}
