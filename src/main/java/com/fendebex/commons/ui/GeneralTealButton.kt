/*
 * Draws a pill-shaped action button with a single centred label. The background comes from the
 * caller, or from a theme attribute when the caller leaves it Unspecified. A disabled button is
 * drawn at half opacity and ignores clicks. Three previews show it in light mode, night mode and
 * the disabled state.
 */
package com.fendebex.commons.ui

import androidx.annotation.AttrRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

/** Primary teal action button (rounded pill, body medium semibold label). */

private val GENERAL_TEAL_BUTTON_HEIGHT = 40.dp
/**
 * 50dp is more than half the 40dp height, and RoundedCornerShape caps a corner at half the shorter
 * side, so both ends form full semicircles.
 */
private val GENERAL_TEAL_BUTTON_CORNER_RADIUS = 50.dp

/**
 * This padding is applied after clickable, so the padded area still takes taps and shows the
 * ripple.
 */
private val GENERAL_TEAL_BUTTON_HORIZONTAL_PADDING = 24.dp

@Composable
fun GeneralTealButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color = Color.Unspecified,
    textColor: Color = Color.White,
) {
    val shape = RoundedCornerShape(GENERAL_TEAL_BUTTON_CORNER_RADIUS)
    // Color.Unspecified works as a "not set" marker, so any real colour from the caller wins over
    // the theme lookup.
    val resolvedBackground =
        if (backgroundColor == Color.Unspecified) generalTealButtonThemeColor(R.attr.defaultHighlightColor) else backgroundColor
    // Because alpha comes before background in the modifier chain, the 0.5 dims the fill and the
    // text together.
    val alpha = if (enabled) 1f else 0.5f
    // remember keeps one interaction source across recompositions, so the ripple state is not lost
    // while a press is in progress.
    val interactionSource = remember { MutableInteractionSource() }
    val rippleIndication =
        ripple(
            bounded = true,
            color = Color.White.copy(alpha = 0.18f),
        )
    // The caller's modifier comes first, so padding it adds (as in the previews) lands outside the
    // clipped pill. clip comes before background and clickable, which bounds the fill and ripple
    // to the rounded shape.
    Row(
        modifier =
            modifier
                .height(GENERAL_TEAL_BUTTON_HEIGHT)
                .clip(shape)
                .alpha(alpha)
                .background(resolvedBackground)
                .clickable(
                    enabled = enabled,
                    interactionSource = interactionSource,
                    indication = rippleIndication,
                    role = Role.Button,
                    onClick = { onClick() },
                ).padding(horizontal = GENERAL_TEAL_BUTTON_HORIZONTAL_PADDING),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Long labels stay on one line and are cut off with an ellipsis at the button's width.
        Text(
            text = text,
            style = FendebexTypography.bodyMediumSemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            softWrap = false,
            color = textColor,
        )
    }
}

/**
 * Reads the colour int for a theme attribute from the current context through ColorsUtil and wraps
 * it as a Compose Color.
 */
@Composable
private fun generalTealButtonThemeColor(
    @AttrRes attr: Int,
): Color {
    val context = LocalContext.current
    val colorInt = ColorsUtil.resolveColorInt(context, attr)
    return Color(colorInt)
}

/**
 * Every preview passes an explicit colour resource, so none of them uses the theme attribute
 * fallback.
 */
@Preview(showBackground = true)
@Composable
private fun GeneralTealButtonLightPreview() {
    GeneralTealButton(
        text = "Learn more",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        backgroundColor = colorResource(R.color.Primary500),
    )
}

@Preview(showBackground = true, uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun GeneralTealButtonDarkPreview() {
    GeneralTealButton(
        text = "Resend email",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        backgroundColor = colorResource(R.color.Primary500),
    )
}

/**
 * Shows the 50% alpha and the inactive click handler.
 */
@Preview(showBackground = true, name = "Disabled")
@Composable
private fun GeneralTealButtonDisabledPreview() {
    GeneralTealButton(
        text = "Continue",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        enabled = false,
        backgroundColor = colorResource(R.color.Primary500),
    )
}
