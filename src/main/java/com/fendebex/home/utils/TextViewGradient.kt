/*
 * Turns a TextView's text into a gradient by setting a linear shader, built from two parsed color
 * strings, on its paint.
 */
package com.fendebex.home.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

fun TextView.addGradientEffectToTextView(startColor: String, endColor: String) {
    // The gradient spans the width measured now, so later text changes keep the old width.
    val textWidth = paint.measureText(text.toString())
    val gradient = LinearGradient(
        0f, 0f, textWidth, textSize,
        intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor)), null, Shader.TileMode.CLAMP
    )
    paint.shader = gradient
}
