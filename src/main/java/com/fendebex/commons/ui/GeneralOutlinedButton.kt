/*
 * Draws a single-line, pill-shaped outlined button in Compose. The caller's modifier is extended
 * with a fixed height, a circular clip, dimming, a border and click handling, and a centered Row
 * holds the label. One color sets the border and the ripple tint, and it also sets the text unless
 * textColor is given. The two previews show a dark-colored button and a disabled one.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GeneralOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.White,
    textStyle: TextStyle = FendebexTypography.bodyMedium,
    textColor: Color = color,
) {
    // Remembered so press state survives recomposition, and shared by clickable and its ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The ripple is the border color at 16% alpha, so a white button gets a faint white ripple.
    val rippleColor = color.copy(alpha = 0.16f)
    val rippleIndication = ripple(
        bounded = true,
        radius = Dp.Unspecified,
        color = rippleColor
    )

    // Clip comes before clickable so the ripple stays inside the pill. Padding comes last, so it
    // lies inside both the border and the tap area. When disabled, alpha 0.5 dims the border and
    // text together, and clickable ignores taps.
    val buttonModifier = modifier
        .height(GENERAL_OUTLINED_BUTTON_HEIGHT)
        .clip(CircleShape)
        .alpha(if (enabled) 1f else 0.5f)
        .border(1.dp, color, CircleShape)
        .clickable(
            interactionSource = interactionSource,
            indication = rippleIndication,
            enabled = enabled,
            onClick = onClick
        )
        .padding(horizontal = GENERAL_OUTLINED_BUTTON_HORIZONTAL_PADDING, vertical = 0.dp)

    Row(
        modifier = buttonModifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One line with an ellipsis keeps long labels from growing past the fixed 40dp height.
        Text(
            text = text,
            color = textColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = textStyle
        )
    }
}

private val GENERAL_OUTLINED_BUTTON_HEIGHT = 40.dp
private val GENERAL_OUTLINED_BUTTON_HORIZONTAL_PADDING = 24.dp

@Preview(showBackground = true)
@Composable
private fun GeneralOutlinedButtonLightPreview() {
    GeneralOutlinedButton(
        text = "Enter unlock code",
        onClick = { },
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        color = Color(0xFF16181C)
    )
}

@Preview(showBackground = true)
@Composable
private fun GeneralOutlinedButtonDisabledPreview() {
    // Shows the disabled state, drawn at half alpha and not clickable.
    GeneralOutlinedButton(
        text = "Enter unlock code",
        onClick = { },
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        enabled = false
    )
}
