package com.fendebex.pulse.utilities

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.fendebex.fonts.R

/**
 * Centralized font loading utility for the Fendebex application.
 */
object FontUtils {

  private const val TAG = "FontUtils"

  /**
   * Get a typeface by resource ID.
   */
  fun getTypeface(context: Context, fontResId: Int): Typeface? {
    // Returns null rather than throwing when the resource is missing, so callers must handle null.
    return loadFont(context, fontResId)
  }

  /**
   * Get a typeface by font style.
   */
  fun getTypeface(context: Context, fontStyle: FontStyle): Typeface? {
    // The when is exhaustive, so adding a FontStyle forces a new mapping here.
    return when (fontStyle) {
      FontStyle.REGULAR -> loadFont(context, R.font.inter_regular)
      FontStyle.SEMI_BOLD -> loadFont(context, R.font.inter_semibold)
      FontStyle.BOLD -> loadFont(context, R.font.inter_bold)
    }
  }

  /**
   * Get the note typeface (metronome_regular).
   */
  fun getNoteTypeface(context: Context): Typeface? {
    // The note and accent fonts come from the commons module's resources, not the fonts module's.
    return getTypeface(context, com.fendebex.commons.R.font.metronome_regular)
  }

  /**
   * Get the accent typeface.
   */
  fun getAccentTypeface(context: Context): Typeface? {
    return getTypeface(context, com.fendebex.commons.R.font.accentfont)
  }

  /**
   * Internal method to load a font with error handling.
   */
  private fun loadFont(context: Context, fontResId: Int): Typeface? {
    return try {
      ResourcesCompat.getFont(context, fontResId)
    } catch (e: Resources.NotFoundException) {
      Log.w(TAG, "Unable to load font resource $fontResId", e)
      null
    }
  }

  enum class FontStyle {
    REGULAR, SEMI_BOLD, BOLD
  }
}
