/*
 * Draws one tappable settings row, inset and clipped to a rounded shape chosen by a
 * SettingsRowCornerStyle. The title comes from a plain string or a string resource. Clicks go
 * through a feedback wrapper whose isActive flag, together with the press state, switches the
 * background to a theme neutral colour. The row uses a fixed or minimum single-line height when
 * the subtitle is blank and a minimum two-line height otherwise. Leading and trailing slots each
 * take custom content first and fall back to an icon resource.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun SettingsActionRow(
    @StringRes titleRes: Int? = null,
    title: String? = null,
    subtitle: String? = null,
    isTitleMultiline: Boolean = false,
    @DrawableRes iconRes: Int? = null,
    backgroundColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    iconTint: Color,
    cornerStyle: SettingsRowCornerStyle = SettingsRowCornerStyle.CENTER,
    @DrawableRes trailingIconRes: Int? = null,
    trailingIconTint: Color = Color.Unspecified,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    onClick: () -> Unit
) {
    // An explicit title wins over titleRes, and stringResource is only read when title is null and
    // titleRes is set. If both are null, the title becomes an empty string rather than null.
    val resolvedTitle = title ?: titleRes?.let { stringResource(id = it) }.orEmpty()
    // The row's clickable is given clickFeedback.onClick, not onClick itself, so every tap passes
    // through this wrapper. Its isActive flag keeps the highlight on below.
    val clickFeedback = rememberSettingsRowClickFeedback(onClick = onClick)
    // Remembered so the same source survives recomposition. It is shared with clickable, so
    // isPressed tracks touches on this row only.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    val cornerShape = cornerStyle.toRoundedCornerShape()
    // Highlight the row while pressed or while the click feedback is still showing
    val resolvedBackgroundColor = if (isPressed || clickFeedback.isActive) {
        getThemeColor(R.attr.neutral500)
    } else {
        backgroundColor
    }
    // A blank subtitle such as "  " also counts as single-line, so it gets the single-line height
    // and padding.
    val isSingleLine = subtitle.isNullOrBlank()
    val rowMinHeight = dimensionResource(R.dimen.fendebex_single_line_row_height)
    val minTwoLineRowHeight = FendebexTwoLineRowDefaults.minHeight

    // The padding comes before clip and background, so the 16dp inset stays transparent. Clipping
    // before background makes the colour fill only the rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(cornerShape)
            .background(resolvedBackgroundColor)
    ) {
        // The height rule comes before clickable, and the inner padding after it, so the whole row
        // area, padding included, takes touches. Indication is null, so the background swap is the
        // only press feedback.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isSingleLine) {
                        // Single-line rows use an exact height unless the title may wrap. Two-line
                        // rows only set a minimum, so wrapped text can make them taller.
                        if (isTitleMultiline) {
                            // A minimum height instead of a fixed one lets a wrapped title grow
                            // the row. This matches the unbounded titleMaxLines passed at the text
                            // below.
                            Modifier.defaultMinSize(minHeight = rowMinHeight)
                        } else {
                            Modifier.height(rowMinHeight)
                        }
                    } else {
                        Modifier.defaultMinSize(minHeight = minTwoLineRowHeight)
                    }
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = clickFeedback.onClick,
                )
                .padding(
                    horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                    vertical = if (isSingleLine) {
                        // Single-line rows use this fixed vertical padding, while two-line rows
                        // take theirs from FendebexTwoLineRowDefaults.
                        9.dp
                    } else {
                        FendebexTwoLineRowDefaults.verticalPadding
                    },
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // leadingContent has priority, so iconRes is ignored whenever custom leading content
            // is supplied.
            if (leadingContent != null) {
                leadingContent()
            } else if (iconRes != null) {
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = iconTint
                )
            }

            // Uses the same condition as the leading block, so the gap appears only when something
            // was drawn before the text.
            if (leadingContent != null || iconRes != null) {
                Spacer(modifier = Modifier.width(16.dp))
            }

            // weight(1f) gives the text all width left over, which pushes any trailing item to the
            // end of the row.
            FendebexTwoLineText(
                title = resolvedTitle,
                subtitle = subtitle,
                titleColor = titleColor,
                subtitleColor = subtitleColor,
                modifier = Modifier.weight(1f),
                titleMaxLines = if (isTitleMultiline) Int.MAX_VALUE else 1,
            )

            // Each trailing branch adds its own spacer, so no gap is left when neither trailing
            // option is given.
            if (trailingContent != null) {
                Spacer(modifier = Modifier.width(16.dp))
                trailingContent()
            } else if (trailingIconRes != null) {
                Spacer(modifier = Modifier.width(16.dp))
                Icon(
                    painter = painterResource(id = trailingIconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = trailingIconTint
                )
            }
        }
    }
}

/**
 * Exercises the resource-title, single-line path with TOP corners and a trailing icon.
 */
@PreviewLightDark
@Composable
private fun SettingsActionRowLightPreview() {
    SettingsActionRow(
        titleRes = R.string.MAIN_SETTINGS_MENU_ITEM_APP_SETTINGS,
        iconRes = com.fendebex.pulse.R.drawable.ic_smartphone_light,
        backgroundColor = Color(0xFFFFFFFF),
        titleColor = Color(0xFF15171A),
        subtitleColor = Color(0xFF6B717A),
        iconTint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.TOP,
        trailingIconRes = com.fendebex.pulse.R.drawable.ic_settings_open_details,
        onClick = {},
    )
}

/**
 * Passing a subtitle takes the two-line minimum-height path, here with SINGLE corners.
 */
@PreviewLightDark
@Composable
private fun SettingsActionRowDarkPreview() {
    SettingsActionRow(
        title = "Email support",
        subtitle = "We usually reply within a day",
        iconRes = com.fendebex.pulse.R.drawable.ic_email,
        backgroundColor = Color(0xFF1E2024),
        titleColor = Color(0xFFFFFFFF),
        subtitleColor = Color(0xFFB3B8C0),
        iconTint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.SINGLE,
        onClick = {},
    )
}

/**
 * With no leadingContent and no iconRes, no leading spacer is drawn and the text starts at the
 * row's horizontal padding.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsActionRowNoIconPreview() {
    SettingsActionRow(
        title = "Account details",
        subtitle = "Manage your profile information",
        backgroundColor = Color(0xFFFFFFFF),
        titleColor = Color(0xFF15171A),
        subtitleColor = Color(0xFF6B717A),
        iconTint = Color.Unspecified,
        cornerStyle = SettingsRowCornerStyle.SINGLE,
        trailingIconRes = com.fendebex.pulse.R.drawable.ic_settings_open_details,
        onClick = {},
    )
}
