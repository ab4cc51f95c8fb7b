/*
 * Decodes bitmaps shrunk by a power-of-two sample size. A first pass reads only the image bounds,
 * calculateInSampleSize picks the factor from them, and a second pass decodes the pixels at that
 * smaller size.
 */
package com.fendebex.commons.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Example: a 2000×1500 image with 512×512 requested gives halves of 1000×750. Factor 2
        // would give 500, which is below 512, so the loop stops at 2 and the bitmap decodes at
        // 1000×750. Images already within bounds keep a factor of 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun decodeSampledBitmapFromResource(res: Resources, resId: Int): Bitmap {
        return BitmapFactory.Options().run {
            // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth
            // and outHeight, which the sample size needs.
            inJustDecodeBounds = true
            BitmapFactory.decodeResource(res, resId, this)

            // Calculate inSampleSize
            inSampleSize = calculateInSampleSize(this, 512, 512)

            inJustDecodeBounds = false

            BitmapFactory.decodeResource(res, resId, this)
        }
    }

    fun decodeSampledBitmapFromByteArray(data: ByteArray, reqWidth: Int = 512,
                                         reqHeight: Int = 512): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(data, 0, data.size, options)

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565
        decodeOptions.inDither = true
        decodeOptions.inJustDecodeBounds = false

        return try {
            BitmapFactory.decodeByteArray(data, 0, data.size, decodeOptions)
        } catch (e: OutOfMemoryError) {
            null
        }
    }

}
