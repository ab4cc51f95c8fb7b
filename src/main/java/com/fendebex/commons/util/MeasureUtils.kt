package com.fendebex.commons.util

import android.content.res.Resources

object MeasureUtils {

    /**
     * Rounds to the nearest pixel, e.g. 35 dp at density 2.625 gives 92 px.
     */
    @JvmStatic
    fun dpToPixels(density: Float, dp: Int): Int = Math.round(dp * density)

    /**
     * Converts with the given resources' density; without resources the value comes back
     * unchanged.
     */
    @JvmStatic
    fun pixelsToDp(pixels: Int, resources: Resources?): Int {
        val density = resources?.displayMetrics?.density ?: return pixels
        return Math.round(pixels / density)
    }

    /**
     * True for a non-empty text of decimal digits only, e.g. "12" but not "", "-1" or "1.5".
     */
    @JvmStatic
    fun isNumeric(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }
}
