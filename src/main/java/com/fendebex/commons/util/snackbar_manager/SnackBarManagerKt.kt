/*
 * Extension that swaps the font of a Snackbar's message, found through the Material library's
 * snackbar_text view id.
 */
package com.fendebex.commons.util.snackbar_manager

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

inline fun Snackbar.setTypeface(typeface: Typeface?) {
    // A null typeface leaves the current font unchanged.
    typeface?.let {
        view.findViewById<TextView>(R.id.snackbar_text)
            .setTypeface(it)
    }
}
