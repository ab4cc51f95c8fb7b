package com.fendebex.commons.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.fendebex.fonts.R

object FontUtils {

    private const val TAG = "FontUtils"

    /**
     * Each style needs its own branch in getTypeface, because that when is exhaustive over this
     * enum.
     */
    enum class FontStyle { REGULAR, SEMI_BOLD, BOLD }

    /** Load any font from res/font by resource ID */
    fun getTypeface(context: Context, @FontRes fontResId: Int): Typeface? =
        loadFont(context, fontResId)

    /** Load font based on known style from :fonts module */
    fun getTypeface(context: Context, fontStyle: FontStyle): Typeface? = when (fontStyle) {
        FontStyle.REGULAR -> loadFont(context, R.font.inter_regular)
        FontStyle.SEMI_BOLD -> loadFont(context, R.font.inter_semibold)
        FontStyle.BOLD -> loadFont(context, R.font.inter_bold)
    }

    /** Load common note font from :commons module */
    fun getNoteTypeface(context: Context): Typeface? =
        getTypeface(context, com.fendebex.commons.R.font.metronome_regular)

    /** Load common accent font from :commons module */
    fun getAccentTypeface(context: Context): Typeface? =
        getTypeface(context, com.fendebex.commons.R.font.accentfont)

    /**
     * A missing resource is logged and yields null instead of throwing, so every getter here can
     * return null.
     */
    private fun loadFont(context: Context, @FontRes fontResId: Int): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontResId)
        } catch (e: Resources.NotFoundException) {
            Log.w(TAG, "Unable to load font resource $fontResId", e)
            null
        }
}
