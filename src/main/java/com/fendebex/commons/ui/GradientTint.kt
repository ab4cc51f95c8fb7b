/*
 * Tints whatever the modified element draws with a brush and uses the content's own alpha as the
 * mask. The layer renders offscreen, the content is drawn first, and then a brush rectangle is
 * drawn with SrcIn, so the brush shows only where content pixels exist.
 */
package com.fendebex.commons.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

fun Modifier.gradientTint(brush: Brush, artworkWidthScale: Float = 1f): Modifier =
    this
        // Render offscreen so the SrcIn brush only tints this layer's own content.
        .graphicsLayer {
            compositingStrategy = CompositingStrategy.Offscreen
        }
        .drawWithCache {
            onDrawWithContent {
                // Width 200 with scale 0.8 gives overflow 40. The brush then covers x 0 to 160. A
                // scale of 1 gives 0, which tints the full width.
                val overflow = size.width * (1f - artworkWidthScale)
                drawContent()
                drawContext.transform.inset(0f, 0f, overflow, 0f)
                try {
                    drawRect(
                        brush = brush,
                        blendMode = BlendMode.SrcIn,
                    )
                } finally {
                    // The inset is undone in finally, so later drawing gets the full bounds even
                    // if drawRect throws.
                    drawContext.transform.inset(-0f, -0f, -overflow, -0f)
                }
            }
        }
