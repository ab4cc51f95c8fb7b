/*
 * Draws a full-width settings row with a device icon and a one-line add-wearable label, and runs a
 * caller-supplied action when tapped. Press state from a shared interaction source is combined
 * with the click-feedback state to pick the background, so the row is highlighted while held and
 * while the feedback runs. Two previews render it with fixed light and dark colors.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun SetUpDeviceSettingsRow(
    backgroundColor: Color,
    textColor: Color,
    iconColor: Color,
    style: SettingsRowCornerStyle = SettingsRowCornerStyle.CENTER,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition; it is passed to clickable below, which
    // is what feeds isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The row's clickable calls this wrapper's onClick rather than onClick directly, and its
    // isActive flag also drives the highlight.
    val clickFeedback = rememberSettingsRowClickFeedback(onClick = onClick)
    // Highlight the row while it is pressed or the click feedback is still running
    val highlightedColor = if (isPressed || clickFeedback.isActive) {
        getThemeColor(R.attr.neutral500)
    } else {
        backgroundColor
    }
    // Order matters: the first padding is an outer margin outside the clipped background, clip
    // comes before background so the fill takes the corner shape, and the last padding insets the
    // content. Indication is null, so the colour swap is the only visual press feedback.
    val clickableModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)
        .clip(style.toRoundedCornerShape())
        .background(highlightedColor)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = clickFeedback.onClick
        )
        .padding(horizontal = 16.dp, vertical = 8.dp)

    Row(
        modifier = clickableModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon with no content description; the label next to it carries the meaning.
        Icon(
            painter = painterResource(com.fendebex.pulse.R.drawable.ic_settings_add_device),
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = iconColor,
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Kept to a single line, ending in an ellipsis when the label is wider than the space
        // left.
        Text(
            text = stringResource(R.string.ADD_WEARABLE),
            color = textColor,
            style = FendebexTypography.titleLargeNormal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The previews use fixed colours, the SINGLE corner style and a no-op click, so they show only the
 * layout.
 */
@Preview
@Composable
private fun SetUpDeviceSettingsRowLightPreview() {
    SetUpDeviceSettingsRow(
        backgroundColor = Color.White,
        textColor = Color(0xFF15171A),
        iconColor = Color(0xFF00A98F),
        style = SettingsRowCornerStyle.SINGLE,
        onClick = {}
    )
}

@Preview
@Composable
private fun SetUpDeviceSettingsRowDarkPreview() {
    SetUpDeviceSettingsRow(
        backgroundColor = Color(0xFF1E2024),
        textColor = Color.White,
        iconColor = Color(0xFF2BD8BE),
        style = SettingsRowCornerStyle.SINGLE,
        onClick = {}
    )
}
