/*
 * Draws a pill-shaped, single-line button filled with a left-to-right gradient between two color
 * resources, with centered white text. When disabled, the whole box, text included, is drawn at
 * half opacity and clicks are switched off. Presses show a faint white ripple that stays inside
 * the pill. Two previews render it full width in light and night modes.
 */
package com.fendebex.commons.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R

/**
 * With the CircleShape clip, this 40dp height gives the pill fully rounded ends of 20dp radius.
 */
private val PERSONALIZE_GRADIENT_BUTTON_HEIGHT = 40.dp
private val PERSONALIZE_GRADIENT_BUTTON_HORIZONTAL_PADDING = 24.dp

@Composable
fun PersonalizeGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {

    // The colors are read through colorResource on every recomposition, so the gradient follows
    // theme and configuration changes.
    val brush = Brush.horizontalGradient(
        colors = listOf(
            colorResource(R.color.rarePurple700),
            colorResource(R.color.rarePurple300)
        )
    )

    // The source is remembered so that it survives recomposition; a new instance each time would
    // drop an in-progress press and its ripple.
    val interaction = remember { MutableInteractionSource() }

    // Modifier order matters here. The caller's modifier comes first, so its size and padding
    // apply outside the pill. The clip comes before background and clickable, so the gradient and
    // ripple stay inside the pill. The alpha dims everything drawn after it. The padding comes
    // last, so it insets only the text and the touch area covers the whole pill.
    Box(
        modifier = modifier
            .height(PERSONALIZE_GRADIENT_BUTTON_HEIGHT)
            .clip(CircleShape)
            .alpha(if (enabled) 1f else 0.5f)
            .background(brush)
            .clickable(
                interactionSource = interaction,
                indication = ripple(
                    bounded = true,
                    color = Color.White.copy(alpha = 0.18f)
                ),
                enabled = enabled,
                onClick = onClick
            )
            .padding(
                horizontal = PERSONALIZE_GRADIENT_BUTTON_HORIZONTAL_PADDING
            ),
        contentAlignment = Alignment.Center
    ) {
        // One line with ellipsis, so a long label is cut off rather than growing the 40dp-high
        // button.
        Text(
            text = text,
            textAlign = TextAlign.Center,
            color = Color.White,
            style = FendebexTypography.bodyMediumSemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Preview(showBackground = true, name = "Light")
@Composable
private fun PersonalizeGradientButtonLightPreview() {
    // The 20dp padding is applied before the button's own height and clip, so it becomes a margin
    // around the pill.
    PersonalizeGradientButton(
        text = "Unlock",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
    )
}

@Preview(showBackground = true, name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun PersonalizeGradientButtonDarkPreview() {
    PersonalizeGradientButton(
        text = "Redeem free trial",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
    )
}
