/*
 * Draws a Material 3 switch that shows a check icon in the thumb when on and a clear icon when
 * off, with colours taken from app colour resources and theme attributes. When the switch is
 * checked and a brush is passed, a draw-behind modifier paints the brush as the track, and
 * fendebexSwitchColors makes the checked track and border transparent so the brush shows through.
 * Theme attributes are resolved by themeColor from the current context, so both helpers must run
 * inside composition.
 */
package com.fendebex.pulse.ui.common.compose

import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

@Composable
fun FendebexSwitch(
    checked: Boolean,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    brush: Brush? = null,
    color: Color? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {

    // The track is forced to 52x32dp; this size is chained after the caller's modifier.
    val baseTrackWidth: Dp = 52.dp
    val baseTrackHeight: Dp = 32.dp

    // Paint the brush as the track background, vertically centred and capped at 32dp high
    val brushModifier = if (checked && brush != null) {
        // The height and offset are recomputed only when the size changes. For example, with a
        // 40px tall layout and 32dp equal to 32px, height is 32, top is 4 and the corner radius is
        // 16, giving pill-shaped ends. A layout shorter than 32dp uses its full height.
        Modifier.drawWithCache {
            val maxHeightPx = 32.dp.toPx()
            val height = maxHeightPx.coerceAtMost(size.height)
            val topLeft = Offset(0f, (size.height - height) / 2f)
            onDrawBehind {
                drawRoundRect(
                    brush = brush,
                    topLeft = topLeft,
                    size = Size(width = size.width, height = height),
                    cornerRadius = CornerRadius(height / 2f)
                )
            }
        }
    } else Modifier

    val trackModifier = modifier
        .size(width = baseTrackWidth, height = baseTrackHeight)
        .then(brushModifier)

    // hasBrush only changes the checked colours, so an unchecked switch with a brush looks the
    // same as one without.
    val colors = fendebexSwitchColors(hasBrush = brush != null)

    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = trackModifier,
        enabled = enabled,
        colors = colors,
        thumbContent = {
            if (checked) {
                // If no colour is passed, the check icon is tinted with Primary500, the same
                // colour as the default checked track.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(SwitchDefaults.IconSize),
                    tint = color ?: colorResource(com.fendebex.commons.R.color.Primary500)
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Clear,
                    contentDescription = null,
                    modifier = Modifier.size(SwitchDefaults.IconSize),
                    tint = themeColor(R.attr.neutral400)
                )
            }
        }
    )

}

@Composable
private fun fendebexSwitchColors(hasBrush: Boolean): SwitchColors {
    // The disabled entries repeat the enabled values, so these colours do not dim a disabled
    // switch.
    return SwitchDefaults.colors(
        // Checked
        checkedThumbColor = colorResource(com.fendebex.commons.R.color.neutral100light),
        checkedTrackColor = if (hasBrush) Color.Transparent else colorResource(com.fendebex.commons.R.color.Primary500),
        checkedBorderColor = if (hasBrush) Color.Transparent else colorResource(com.fendebex.commons.R.color.Primary500),

        // Unchecked
        uncheckedThumbColor = themeColor(R.attr.neutral800),
        uncheckedTrackColor = themeColor(R.attr.neutral400),
        uncheckedBorderColor = themeColor(R.attr.neutral800),

        // Disabled + Checked
        disabledCheckedThumbColor = colorResource(com.fendebex.commons.R.color.neutral100light),
        disabledCheckedTrackColor = if (hasBrush) Color.Transparent else colorResource(com.fendebex.commons.R.color.Primary500),
        disabledCheckedBorderColor = if (hasBrush) Color.Transparent else colorResource(com.fendebex.commons.R.color.Primary500),

        // Disabled + Unchecked
        disabledUncheckedThumbColor = themeColor(R.attr.neutral800),
        disabledUncheckedTrackColor = themeColor(R.attr.neutral400),
        disabledUncheckedBorderColor = themeColor(R.attr.neutral800),
    )
}

@Composable
private fun themeColor(@AttrRes id: Int): Color {
    // Resolving with resolveRefs set to true follows attribute references to their final value.
    val context = LocalContext.current
    val tv = TypedValue()
    context.theme.resolveAttribute(id, tv, true)
    return when {
        // A value that points to a colour resource is loaded through ContextCompat. An inline
        // colour integer is used directly. Anything else gives Color.Unspecified, so the Switch
        // falls back to its own handling of that slot.
        tv.resourceId != 0 -> Color(ContextCompat.getColor(context, tv.resourceId))
        tv.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT ->
            Color(tv.data)
        else -> Color.Unspecified
    }
}

@Preview
@Composable
private fun FendebexSwitchOnPreview()  {
    // No onCheckedChange is passed, so this preview renders a switch that cannot be toggled.
    FendebexSwitch(
        checked = true
    )
}

@Preview
@Composable
private fun FendebexSwitchOffPreview()  {
    FendebexSwitch(
        checked = false
    )
}
