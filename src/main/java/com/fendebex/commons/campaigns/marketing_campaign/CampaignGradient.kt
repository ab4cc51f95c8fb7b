/*
 * Holds the four ARGB colors of a left-to-right campaign gradient and renders them either as a
 * Compose Brush or as a View-system ShapeDrawable. Both paths put the colors at the same stops, 0,
 * SECOND_STOP, THIRD_STOP and 1, so they match.
 */
package com.fendebex.commons.campaigns.marketing_campaign

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

data class CampaignGradient(
    val first: Int,
    val second: Int,
    val third: Int,
    val fourth: Int
) {
    /**
     * Each color's own alpha is replaced by opacity before it is composited over backingColor. Red
     * at 0.5 over white becomes an opaque pink, while the transparent default leaves the stop
     * semi-transparent.
     */
    fun brush(opacity: Float = 1.0f, backingColor: Color = Color.Transparent): Brush =
        Brush.horizontalGradient(
            colorStops = *arrayOf(
                0.0f to Color(first).copy(alpha = opacity)
                    .compositeOver(backingColor),
                SECOND_STOP to Color(second).copy(alpha = opacity)
                    .compositeOver(backingColor),
                THIRD_STOP to Color(third).copy(alpha = opacity)
                    .compositeOver(backingColor),
                1.0f to Color(fourth).copy(alpha = opacity)
                    .compositeOver(backingColor)
            )
        )

    fun bannerDrawable(): ShapeDrawable = ShapeDrawable(RectShape()).apply {
        shaderFactory = object : ShapeDrawable.ShaderFactory() {
            // This runs when the drawable's bounds change; coerceAtLeast(1) keeps the end x past
            // the start x when the width is 0.
            override fun resize(width: Int, height: Int): Shader = LinearGradient(
                0.0f, 0.0f,
                width.coerceAtLeast(1).toFloat(), 0.0f,
                intArrayOf(first, second, third, fourth),
                floatArrayOf(0.0f, SECOND_STOP, THIRD_STOP, 1.0f),
                Shader.TileMode.CLAMP
            )
        }
    }

    private companion object {
        const val SECOND_STOP = 0.33173f

        const val THIRD_STOP = 0.66f
    }
}
