/*
 * Colours the first match of a substring in a button's text by setting a foreground colour span on
 * a Spannable copy of the text. When there is no match, the text is left as it is and a warning is
 * logged.
 */
package com.fendebex.commons.util

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatButton

fun AppCompatButton.colorize(subStringToColorize: String, @ColorRes colorResId: Int) {
    val spannable = SpannableString(this.text) as Spannable
    // The search ignores case, so "ok" finds "OK", and only the first occurrence gets the colour.
    val startIndex = this.text.indexOf(subStringToColorize, 0, true)

    if (startIndex >= 0) {
        val endIndex = startIndex + subStringToColorize.length
        val spanColor = when {
            // Context.getColor exists from API 23; older versions use Resources.getColor.
            VersionUtils.isMarshmallowOrUp() -> this.context.getColor(colorResId)
            else -> this.context.resources.getColor(colorResId)
        }

        spannable.setSpan(ForegroundColorSpan(spanColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.setText(spannable, TextView.BufferType.SPANNABLE)
    } else {
        logw(TAG, "subStringToColorize not found in the TextView: $subStringToColorize")
    }
}
