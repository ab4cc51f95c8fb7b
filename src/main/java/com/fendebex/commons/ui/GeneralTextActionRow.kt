/*
 * Draws a full-width, fixed-height, rounded, clickable row with one line of text. Its default
 * colors come from theme attributes resolved through LocalContext when the row is composed, so the
 * caller's context theme decides them. The previews wrap the context in AppTheme so those
 * attributes resolve in both light and night modes.
 */
package com.fendebex.commons.ui

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

private val GeneralTextActionRowHeight = 56.dp
private val GeneralTextActionRowCornerRadius = 16.dp

@Composable
fun GeneralTextActionRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = generalTextActionRowThemeColor(R.attr.neutral100),
    textColor: Color = generalTextActionRowThemeColor(R.attr.defaultHighlightColor),
    shape: RoundedCornerShape = RoundedCornerShape(GeneralTextActionRowCornerRadius),
) {
    // Clip comes before background and clickable so the fill and the press ripple both follow the
    // rounded shape. Padding comes last, so the padded area is still part of the click target.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(GeneralTextActionRowHeight)
            .clip(shape)
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(
                horizontal = dimensionResource(R.dimen.spacing_16dp),
                vertical = 0.dp,
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // With a fixed 56dp height, long text is cut to one line and ends in an ellipsis instead
        // of growing the row.
        Text(
            text = text,
            style = FendebexTypography.titleLargeNormal,
            color = textColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Resolves a theme color attribute against the current context.
@Composable
private fun generalTextActionRowThemeColor(attr: Int): Color =
    Color(ColorsUtil.resolveColorInt(LocalContext.current, attr))

@Preview
@Composable
private fun GeneralTextActionRowLightPreview() {
    // Both previews render the same content and differ only in the night uiMode flag.
    GeneralTextActionRowPreview()
}

@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun GeneralTextActionRowDarkPreview() {
    GeneralTextActionRowPreview()
}

@Composable
private fun GeneralTextActionRowPreview() {
    val context = LocalContext.current
    // Wrap the context so theme attributes resolve against the app theme.
    val themedContext = remember(context) { ContextThemeWrapper(context, R.style.AppTheme) }
    // The themed context replaces LocalContext here, so the row's default color parameters resolve
    // against AppTheme.
    CompositionLocalProvider(LocalContext provides themedContext) {
        GeneralTextActionRow(
            text = "Reset all transient/temporal values?",
            onClick = {},
        )
    }
}
