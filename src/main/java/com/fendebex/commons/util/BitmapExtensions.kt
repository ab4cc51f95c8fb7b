/*
 * Encodes a bitmap as PNG, WebP or JPEG bytes through an in-memory stream, and can also give the
 * PNG form as a Base64 string. The JPEG variant encodes again and again to fit a byte budget.
 */
package com.fendebex.commons.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException

fun Bitmap.convertPngToByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 80 has no effect on this output.
    this.compress(Bitmap.CompressFormat.PNG, 80, stream)
    return stream.toByteArray()
}

/*
 * fileSizeLimit is given in bytes, e.g. 20 KB = 20 * 1024 = 20480 bytes.
 * The JPEG quality is lowered in steps of 5 until the result is smaller than the limit.
 * */
fun Bitmap.convertJpegToByteArrayWidthLimitSize(fileSizeLimit: Int): ByteArray? {
    val stream = ByteArrayOutputStream()
    var quality = 100
    var byte: ByteArray? = null
    // This tries quality 100, 95 and so on down to 10, at most 19 times. If even quality 10 stays
    // at or above the limit, that last attempt is still returned.
    do {
        try {
            stream.flush()
            stream.reset()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        this.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        quality -= 5
        byte = stream.toByteArray()
    } while (byte.size >= fileSizeLimit && quality > 5)
    try {
        stream.flush()
        stream.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return byte
}

fun Bitmap.convertWebpToByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.WEBP, 80, stream)
    return stream.toByteArray()
}

fun Bitmap.convertPngToString(): String {
    return Base64.encodeToString(this.convertPngToByteArray(), Base64.DEFAULT)
}
