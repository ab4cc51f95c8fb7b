/*
 * Renders one paywall toggle row: a rounded card with a title and subtitle on the left and a
 * gradient switch on the right. The caller owns the checked state and receives each toggle through
 * a callback. Three previews show the row checked, unchecked and disabled.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.common.compose.FendebexSwitch
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItem

/**
 * The view keeps no state. A toggle only calls onCheckedChange, so the switch moves only when the
 * caller passes a new checked value. The subtitle shown is subtitleText, whose default string is
 * read from the app instance when the call is made.
 */
@Composable
fun SwitchItemView(
    item: PaywallItem.SwitchItem,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    subtitleTextColor: Color = getThemeColor(R.attr.neutral800),
    subtitleText: String = App.instance().getString(R.string.PAYWALL_TRIAL_SUBTITLE_ONE_WEEK_FREE),
    enabled: Boolean = true,
) {
    // Only the switch is dimmed when disabled (1.0 becomes 0.6). The title and subtitle keep full
    // opacity.
    val alpha = if (enabled) 1f else 0.6f

    // Padding comes before background, so the card is painted only inside the 16dp sides and the
    // 28dp top. That top strip stays unpainted and spaces stacked rows apart. The 72dp minimum is
    // applied first, so it counts the padding too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 72.dp)
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 28.dp,
            )
            .background(
                color = getThemeColor(R.attr.neutral100),
                shape = RoundedCornerShape(16.dp),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column all width left over after the switch is measured, which
        // pushes the switch to the end of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(16.dp),
        ) {
            // A resource id takes priority over the literal title. If both are null, titleText is
            // null.
            val titleText = item.titleResId?.let { stringResource(it) } ?: item.title
            // The spacer and subtitle sit inside this block. With no title, neither text is drawn,
            // but the column still keeps its 16dp padding.
            titleText?.let {
                Text(
                    text = it,
                    style = TextStyle(
                        color = getThemeColor(R.attr.neutral900),
                        fontSize = FendebexTypography.titleLarge.fontSize,
                        fontWeight = FontWeight.Normal,
                        fontFamily = fendebexFontFamily,
                    ),
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = subtitleText,
                    style = TextStyle(
                        color = subtitleTextColor,
                        fontSize = FendebexTypography.body.fontSize,
                        fontWeight = FontWeight.Normal,
                        fontFamily = fendebexFontFamily,
                    ),
                )
            }
        }

        // This gradient is passed as the switch's brush, and the colour below is passed as its
        // color argument.
        val gradient = Brush.horizontalGradient(
            listOf(
                colorResource(R.color.rarePurple700),
                colorResource(R.color.rarePurple300),
            ),
        )
        val offColor = colorResource(R.color.plusHighlightColorDark)

        // The lambda forwards the new value to the caller unchanged.
        FendebexSwitch(
            checked = checked,
            enabled = enabled,
            modifier = Modifier
                .padding(
                    end = 16.dp,
                )
                .alpha(alpha),
            brush = gradient,
            color = offColor,
            onCheckedChange = { onCheckedChange(it) },
        )
    }
}

/**
 * The view reads the explicit checked argument, not item.isChecked, so both are set to match.
 */
@Preview(showBackground = true)
@Composable
fun PreviewSwitchItemChecked() {
    val item = PaywallItem.SwitchItem(
        title = "Enable advanced practice",
        subtitle = "Get better tracking with this feature",
        isChecked = true,
    )
    SwitchItemView(
        item = item,
        checked = true,
        onCheckedChange = {},
        enabled = true,
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewSwitchItemUnchecked() {
    val item = PaywallItem.SwitchItem(
        title = "Enable advanced practice",
        subtitle = "Get better tracking with this feature",
        isChecked = false,
    )
    SwitchItemView(
        item = item,
        checked = false,
        onCheckedChange = {},
        enabled = true,
    )
}

/**
 * Passing enabled = false dims the switch to 0.6 alpha.
 */
@Preview(showBackground = true)
@Composable
fun PreviewSwitchItemDisabled() {
    val item = PaywallItem.SwitchItem(
        title = "Enable advanced practice",
        subtitle = "This option is currently unavailable",
        isChecked = false,
    )
    SwitchItemView(
        item = item,
        checked = false,
        onCheckedChange = {},
        enabled = false,
    )
}
