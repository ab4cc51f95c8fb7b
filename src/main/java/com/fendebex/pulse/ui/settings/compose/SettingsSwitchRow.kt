/*
 * Draws one settings row: an optional icon, a title with an optional subtitle, and a switch at the
 * end, inside a rounded, highlightable background. The caller owns the checked state, and a tap
 * anywhere on the row asks for the opposite value. The row's toggleable modifier shares an
 * interaction source with the press highlight. Its value change goes through
 * rememberSettingsRowClickFeedback, whose onClick was built from rowClick, and rowClick finally
 * calls onCheckedChange(!checked). The background turns to a theme highlight while the row is
 * pressed or while the feedback reports itself active.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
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
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTwoLineRowDefaults
import com.fendebex.commons.ui.FendebexTwoLineText
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.common.compose.FendebexSwitch

/**
 * Applied only to the Row's content (icon, text, switch) through the alpha modifier, so a disabled
 * row keeps its full background colour while its content is drawn at half opacity.
 */
private const val SETTINGS_SWITCH_ROW_DISABLED_ALPHA = 0.5f

/**
 * Stateless: the switch shows exactly the checked value passed in, and nothing changes on screen
 * until the caller updates checked after onCheckedChange.
 */
@Composable
fun SettingsSwitchRow(
    @StringRes titleRes: Int? = null,
    title: String? = null,
    subtitle: String? = null,
    @DrawableRes iconRes: Int? = null,
    checked: Boolean,
    backgroundColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    iconTint: Color = Color.Unspecified,
    style: SettingsRowCornerStyle = SettingsRowCornerStyle.CENTER,
    enabled: Boolean = true,
    horizontalPadding: Dp = 16.dp,
    onCheckedChange: (Boolean) -> Unit,
) {
    // A literal title wins over titleRes. For example, passing title = "Foot pedal inputs"
    // together with a titleRes shows the literal, and if neither is given an empty title is shown.
    val displayTitle = title ?: titleRes?.let { stringResource(id = it) } ?: ""
    // A whitespace-only subtitle counts as none, so the row takes the fixed single-line height and
    // vertical padding.
    val hasSubtitle = !subtitle.isNullOrBlank()
    val contentAlpha = if (enabled) 1f else SETTINGS_SWITCH_ROW_DISABLED_ALPHA
    // The same source is passed to toggleable below, so isPressed reflects touches on the whole
    // row.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Keyed on checked so the lambda always inverts the current value. With checked = false a tap
    // sends true. Without the key, a stale captured value would keep sending the same result.
    val rowClick = remember(onCheckedChange, checked) {
        { onCheckedChange(!checked) }
    }
    val rowClickFeedback = rememberSettingsRowClickFeedback(
        isActive = enabled,
        onClick = rowClick,
    )
    val defaultMinHeight = dimensionResource(id = R.dimen.fendebex_single_line_row_height)
    val expandedMinHeight = FendebexTwoLineRowDefaults.minHeight
    // Highlight the row while it is pressed or while the click feedback is showing.
    val effectiveBackgroundColor = if (enabled && (isPressed || rowClickFeedback.isActive)) {
        // Replaces backgroundColor outright rather than tinting it, and only for enabled rows, so
        // a disabled row never highlights.
        getThemeColor(R.attr.neutral500)
    } else {
        backgroundColor
    }
    val shape = style.toRoundedCornerShape()

    // The clip comes before the background so the fill follows the rounded corners. The horizontal
    // padding sits outside the clip, which insets the row from the screen edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
            .clip(shape)
            .background(effectiveBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (hasSubtitle) {
                        // With a subtitle the row may grow as the text wraps. Without one, the
                        // height below is fixed.
                        Modifier.defaultMinSize(minHeight = expandedMinHeight)
                    } else {
                        Modifier.height(defaultMinHeight)
                    },
                )
                .toggleable(
                    value = checked,
                    enabled = enabled,
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Switch,
                    onValueChange = remember(rowClickFeedback) {
                        {
                            // The toggle's proposed value is ignored. The new state comes from
                            // rowClick's !checked, reached through the feedback's onClick. The
                            // indication is null, so the background colour change is the only
                            // press feedback.
                            rowClickFeedback.onClick()
                        }
                    },
                )
                .padding(
                    horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                    vertical = if (hasSubtitle) {
                        FendebexTwoLineRowDefaults.verticalPadding
                    } else {
                        // The vertical padding for the fixed single-line height.
                        9.dp
                    },
                )
                .alpha(contentAlpha),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spacer exists only together with the icon, so with no iconRes the text starts
            // right at the row's inner padding.
            iconRes?.let { icon ->
                Icon(
                    modifier = Modifier.size(38.dp),
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    tint = iconTint,
                )
                Spacer(modifier = Modifier.width(16.dp))
            }

            // The weight fills the remaining width and pushes the switch to the end. The subtitle
            // may wrap to any number of lines.
            FendebexTwoLineText(
                title = displayTitle,
                subtitle = subtitle,
                titleColor = titleColor,
                subtitleColor = subtitleColor,
                modifier = Modifier.weight(1f),
                subtitleMaxLines = Int.MAX_VALUE,
            )

            Spacer(modifier = Modifier.width(16.dp))

            // Receives no callback, so it only mirrors checked and enabled. Toggling happens
            // through the row's toggleable.
            FendebexSwitch(
                checked = checked,
                enabled = enabled,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SettingsSwitchRowLightPreview() {
    // Exercises the titleRes path with a TOP corner style on a light background.
    SettingsSwitchRow(
        titleRes = R.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK,
        subtitle = "Enabled",
        iconRes = com.fendebex.pulse.R.drawable.ic_app_settings_ableton_link,
        checked = true,
        backgroundColor = Color(0xFFFFFFFF),
        titleColor = Color(0xFF15171A),
        subtitleColor = Color(0xFF6B717A),
        iconTint = Color.Unspecified,
        style = SettingsRowCornerStyle.TOP,
        onCheckedChange = {},
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF0E1117)
@Composable
private fun SettingsSwitchRowDarkPreview() {
    SettingsSwitchRow(
        title = "Foot pedal inputs",
        subtitle = "Assign shortcuts to your pedal",
        iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_timing_cues,
        checked = false,
        backgroundColor = Color(0xFF1E2024),
        titleColor = Color(0xFFFFFFFF),
        subtitleColor = Color(0xFFB3B8C0),
        iconTint = Color.Unspecified,
        style = SettingsRowCornerStyle.SINGLE,
        onCheckedChange = {},
    )
}

@Preview(showBackground = true, backgroundColor = 0xFF0E1117)
@Composable
private fun SettingsSwitchRowNoIconPreview() {
    // With no iconRes, this preview shows the layout without the icon and its spacer.
    SettingsSwitchRow(
        title = "Music teacher",
        subtitle = "For those who teach music professionally.",
        checked = false,
        backgroundColor = Color(0xFF1E2024),
        titleColor = Color(0xFFFFFFFF),
        subtitleColor = Color(0xFFB3B8C0),
        iconTint = Color.Unspecified,
        style = SettingsRowCornerStyle.SINGLE,
        onCheckedChange = {},
    )
}

@Preview(showBackground = true)
@Composable
private fun SettingsSwitchRowDisabledPreview() {
    // A disabled row: the content is drawn at half opacity, and taps produce neither a highlight
    // nor a callback.
    SettingsSwitchRow(
        title = "Unavailable",
        subtitle = "Connect a device to enable",
        iconRes = com.fendebex.pulse.R.drawable.ic_settings_app_visual_effects,
        checked = false,
        backgroundColor = Color.White,
        titleColor = Color(0xFF15171A),
        subtitleColor = Color(0xFF6B717A),
        iconTint = Color.Unspecified,
        style = SettingsRowCornerStyle.BOTTOM,
        enabled = false,
        onCheckedChange = {},
    )
}
