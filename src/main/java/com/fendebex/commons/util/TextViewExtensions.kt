/*
 * Extension functions that style a TextView's text: coloring or bolding the first match of a
 * substring, toggling strike-through, filling several views from a list and hiding the rest, and a
 * two-part price style. The span helpers copy the current or given text into a SpannableString,
 * add spans with SPAN_EXCLUSIVE_EXCLUSIVE so text inserted at a span's edges is not styled, and
 * set the result back on the view.
 */
package com.fendebex.commons.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

/**
 * Matching ignores case and covers only the first occurrence: for text "Save 20% now" and
 * substring "save", the color span covers indices 0 to 4.
 */
fun TextView.colorize(subStringToColorize: String, @ColorRes colorResId: Int) {

    val spannable = SpannableString(text)

    val indexOf = text.indexOf(subStringToColorize, ignoreCase = true)

    if (indexOf >= 0) {
        val indexOfEnd = indexOf + subStringToColorize.length

        // Before API 23 the color comes from the deprecated theme-less Resources.getColor.
        val textColor = if (VersionUtils.isMarshmallowOrUp()) {
            context.getColor(colorResId)
        } else {
            context.resources.getColor(colorResId)
        }

        spannable.setSpan(
            ForegroundColorSpan(textColor),
            indexOf,
            indexOfEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(spannable, TextView.BufferType.SPANNABLE)
    } else {
        // On a miss the text is left unchanged and a warning is logged.
        SbLog.logw(TAG, "subStringToColorize not found in the TextView: $subStringToColorize")
    }
}

/**
 * Unlike colorize, matching here is case-sensitive, and a miss is not logged.
 */
fun TextView.bold(subStringToMakeBold: String) {
    val spannable = SpannableString(text)

    val indexOf = text.indexOf(subStringToMakeBold)

    if (indexOf >= 0) {
        val indexOfEnd = indexOf + subStringToMakeBold.length
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            indexOf,
            indexOfEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setText(spannable, TextView.BufferType.SPANNABLE)
    }
}

/**
 * Sets or clears only the strike-through bit, keeping the other paint flags.
 */
fun TextView.strikeThrough(enable: Boolean) {
    paintFlags = if (enable) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

/**
 * Views are paired with texts by index: three views with texts ["a", "b"] show the first two and
 * set the third to gone; any extra texts are ignored.
 */
fun Array<TextView>.setTextsOrHide(texts: ArrayList<String>) {
    for (i in indices) {
        if (i < texts.size) {
            this[i].visible()
            this[i].text = texts[i]
        } else {
            this[i].gone()
        }
    }
}

/**
 * Splits the text at its first space: the part before is struck through, and the part after is
 * bold and blue. For "$9.99 $4.99", indices 0 to 5 are struck and 6 to 11 become bold blue.
 */
fun TextView.paywallDiscountStyle() {
    val spannable = SpannableString(this.text)
    val strikethroughSpan = StrikethroughSpan()
    val typefaceBold = CustomTypeface(
        "",
        FontUtils.getTypeface(context, FontUtils.FontStyle.BOLD)
    )

    spannable.setSpan(
        strikethroughSpan,
        0,
        this.text.indexOf(" "),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        typefaceBold, this.text.indexOf(" ") + 1, this.text.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // The blue variant follows the system light or dark setting and is read without a theme.
    val color = if (ColorsUtil.isSystemLight(context))
        resources.getColor(R.color.blueColorLight) else
        resources.getColor(R.color.blueColorDark)

    val foregroundColorSpan = ForegroundColorSpan(color)
    spannable.setSpan(
        foregroundColorSpan,
        this.text.indexOf(" ") + 1,
        this.text.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/**
 * Replaces the view's text with fullText and colors only the first case-sensitive occurrence of
 * partText.
 */
fun TextView.changePartOfTheTextToAnotherColor(fullText: String, partText: String, @ColorRes colorResId: Int) {
    val string = SpannableString(fullText)
    string.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, colorResId)),
        fullText.indexOf(partText),
        fullText.indexOf(partText) + partText.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    setText(string)}
