/*
 * Paints a TextView's text with a two-color gradient running diagonally across the text's measured
 * width and text size.
 */
package com.fendebex.discover.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

fun TextView.addGradientEffectToTextView(startColor: String, endColor: String) {
    val paint = this.paint
    // The width comes from the current text only, and CLAMP holds the end colors beyond that span.
    val textWidth = paint.measureText(this.text.toString())
    val textShader: Shader = LinearGradient(
        0f,
        0f,
        textWidth,
        this.textSize,
        intArrayOf(
            Color.parseColor(startColor),
            Color.parseColor(endColor)
        ),
        null,
        Shader.TileMode.CLAMP
    )
    paint.shader = textShader
}
