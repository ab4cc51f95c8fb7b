package com.fendebex.commons.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * Shrinks wrapped text to the width of its widest line instead of the full available width, as
 * the learn screen's LearnAccurateWidthText does in Compose.
 */
class AccurateWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textLayout = layout ?: return
        if (textLayout.lineCount <= 1) return
        var widest = 0f
        for (line in 0 until textLayout.lineCount) {
            widest = maxOf(widest, textLayout.getLineWidth(line))
        }
        val width = ceil(widest).toInt() + compoundPaddingLeft + compoundPaddingRight
        if (width < measuredWidth) {
            setMeasuredDimension(width, measuredHeight)
        }
    }
}
