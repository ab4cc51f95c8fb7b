/*
 * Paints a TextView's current text with a two-color linear gradient running from its origin to the
 * measured text width and text size.
 */
package com.fendebex.app.discover.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

fun TextView.addGradientEffectToTextView(
    startColor: String,
    endColor: String
) {
    val textPaint = paint
    // The width is measured from the text present now, so the text must be set before calling
    // this. Color.parseColor throws on a string it cannot parse.
    val width = textPaint.measureText(text.toString())
    val textShader: Shader = LinearGradient(
        0f,
        0f,
        width,
        textSize, intArrayOf(
            Color.parseColor(startColor),
            Color.parseColor(endColor),
        ),
        null, Shader.TileMode.CLAMP
    )
    paint.shader = textShader
}
