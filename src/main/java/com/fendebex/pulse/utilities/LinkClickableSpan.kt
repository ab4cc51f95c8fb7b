package com.fendebex.pulse.utilities

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A tappable link inside a text. Its colour comes from the ForegroundColorSpan its callers set over
 * the same range, so it keeps the paint's colour and draws no underline.
 */
abstract class LinkClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
