package com.fendebex.commons.util

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

/**
 * Looks up the Material snackbar text view and sets its font; a null typeface leaves it unchanged.
 */
fun Snackbar.setTypeface(typeface: Typeface?) {
    typeface?.let { view.findViewById<TextView>(R.id.snackbar_text).typeface = it }
}
