/*
 * Draws one full-width row of fixed height, clipped to a rounded shape and filled with a
 * background color. It holds optional leading content, a one-line title and optional trailing
 * content. A click handler with no visual indication is attached only when onClick is given.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Reusable full-width row with fixed height, rounded corners, and single-line truncated title.
 */
@Composable
fun FendebexRow(
    title: String,
    modifier: Modifier = Modifier,
    height: Dp = 72.dp,
    backgroundColor: Color,
    textColor : Color,
    style: TextStyle = FendebexTypography.titleLargeNormal,
    shape: RoundedCornerShape = RoundedCornerShape(4.dp),
    enabled: Boolean = true,
    leadingContent: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // When onClick is null the row gets a plain Modifier, so enabled has no effect.
    val clickModifier = onClick?.let { click ->
        val interactionSource = remember { MutableInteractionSource() }
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = click,
        )
    } ?: Modifier

    // Clip comes before background so the color follows the rounded corners. Padding comes last,
    // so the background and click area span the whole row while the content is inset by 16dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(backgroundColor)
            .then(clickModifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leadingContent?.let {
            it()
            // The spacer is added only with leading content, so without it the title starts right
            // at the 16dp padding.
            Spacer(modifier = Modifier.width(16.dp))
        }
        // weight(1f) gives the title all leftover width, so it truncates before the side slots
        // shrink. For example, a 360dp row with 24dp items on both sides leaves 360 − 32 − 24 − 16
        // − 16 − 24 = 248dp.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = title,
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = style
            )
        }
        trailingContent?.let {
            Spacer(modifier = Modifier.width(16.dp))
            it()
        }
    }
}
