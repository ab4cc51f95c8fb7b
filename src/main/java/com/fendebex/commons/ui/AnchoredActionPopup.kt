/*
 * Shows a fixed-width list of icon-and-title actions in a popup that opens just below the
 * composable hosting it and reports the chosen item's action value. AnchoredActionPopup resolves
 * its colors through fendebexThemeColor, places the popup with a custom position provider, and
 * draws each AnchoredAction through AnchoredActionRow. The caller owns the visible flag and must
 * clear it from onDismissRequest or onActionClick, because the popup never hides itself. The
 * preview functions force light or dark night mode and apply R.style.AppTheme, so the theme
 * attributes resolve against that theme.
 */
package com.fendebex.commons.ui

import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.core.content.ContextCompat
import com.fendebex.commons.R

@Composable
fun <T> AnchoredActionPopup(
    visible: Boolean,
    actions: List<AnchoredAction<T>>,
    onDismissRequest: () -> Unit,
    onActionClick: (T) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 208.dp,
    popupGap: Dp = 6.dp
) {
    // When hidden, nothing below is composed, so no Popup window exists and the position provider
    // is not remembered.
    if (!visible) return

    // Each color is read from a theme attribute of the current LocalContext, so the popup follows
    // whatever theme that context carries.
    val containerColor = fendebexThemeColor(R.attr.neutral400)
    val contentColor = fendebexThemeColor(R.attr.neutral900)
    val destructiveColor = fendebexThemeColor(R.attr.SBRedTextColor)

    // The gap is rounded to whole pixels because the position provider works in IntOffset pixels.
    val popupGapPx = with(LocalDensity.current) { popupGap.roundToPx() }
    // Places the popup below the anchor, kept inside the window bounds.
    val positionProvider = remember(popupGapPx) {
        // Worked example: window 1080x2000 px, popup 624x500, anchor left 900 and bottom 1700, gap
        // 18. x is clamped to at most 1080-624=456, so x=456. y becomes 1700+18=1718, clamped to
        // 2000-500=1500, so the popup overlaps the anchor rather than moving above it. If the
        // popup is wider than the window, the upper bound becomes 0 and x=0. layoutDirection is
        // not read, so the left edges line up in both text directions.
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset =
                IntOffset(
                    x = anchorBounds.left.coerceIn(
                        0,
                        (windowSize.width - popupContentSize.width).coerceAtLeast(0)
                    ),
                    y = (anchorBounds.bottom + popupGapPx).coerceIn(
                        0,
                        (windowSize.height - popupContentSize.height).coerceAtLeast(0)
                    )
                )
        }
    }

    // A focusable popup takes input focus, and a back press or a touch outside it calls
    // onDismissRequest.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            focusable = true
        )
    ) {
        // The caller's modifier is applied before the fixed width, so any width the caller sets is
        // overridden by the width parameter.
        Surface(
            modifier = modifier.width(width),
            shape = RoundedCornerShape(16.dp),
            color = containerColor,
            shadowElevation = 8.dp
        ) {
            Column(modifier = Modifier.padding(vertical = 4.dp)) {
                // Rows appear in list order with no scrolling, so the popup's height grows with
                // the number of actions.
                actions.forEach { item ->
                    val rowColor = if (item.destructive) destructiveColor else contentColor
                    AnchoredActionRow(
                        item = item,
                        rowColor = rowColor,
                        iconColor = rowColor,
                        onClick = remember(onActionClick, item) { { onActionClick(item.action) } }
                    )
                }
            }
        }
    }
}

/**
 * Each row is a 48dp-high, full-width click target: a 24dp tinted icon, a 10dp gap, then a
 * single-line title that ends with an ellipsis when it is too long.
 */
@Composable
private fun <T> AnchoredActionRow(
    item: AnchoredAction<T>,
    rowColor: Color,
    iconColor: Color,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(48.dp)
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = dimensionResource(R.dimen.spacing_16dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the title text beside it names the action.
        Icon(
            painter = painterResource(item.iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconColor
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = stringResource(item.titleRes),
            color = rowColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FendebexTypography.popupMenuItem
        )
    }
}

/**
 * Resolves attr with reference resolution on. If the attribute points to a color resource, that
 * color is loaded; otherwise the raw data is taken as ARGB. The result is remembered per context
 * and attribute, so a new themed context recomputes it.
 */
@Composable
fun fendebexThemeColor(attr: Int): Color {
    val context = LocalContext.current
    val argb = remember(context, attr) {
        TypedValue().let { tv ->
            context.theme.resolveAttribute(attr, tv, true)
            if (tv.resourceId != 0) ContextCompat.getColor(context, tv.resourceId) else tv.data
        }
    }
    return Color(argb)
}

// ---- Preview ----------------------------------------------------------------

@Composable
private fun AnchoredActionPopupLightPreview() = AnchoredActionPopupPreview(light = true)

@Composable
private fun AnchoredActionPopupDarkPreview() = AnchoredActionPopupPreview(light = false)

/**
 * Builds a context whose configuration has night mode forced on or off, then wraps it in AppTheme.
 * This way the theme attributes resolve in the chosen mode.
 */
@Composable
private fun AnchoredActionPopupPreview(light: Boolean) {
    val base = LocalContext.current
    val ctx = remember(light, base) {
        val config = Configuration(base.resources.configuration)
        // The night bits are cleared from uiMode and then replaced, so the other uiMode bits, such
        // as the mode type, are kept.
        config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (light) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        ContextThemeWrapper(base.createConfigurationContext(config), R.style.AppTheme)
    }
    // Three sample actions, with the last marked destructive to show the red styling.
    val items = remember {
        listOf(
            AnchoredAction(
                AnchoredActionPreviewAction.TAKE_PHOTO,
                R.drawable.ic_popup_window_camera,
                R.string.LIBRARY_CREATE_SETLIST_ACTIONSHEET_BUTTON_TAKE_PHOTO
            ),
            AnchoredAction(
                AnchoredActionPreviewAction.CHOOSE_PHOTO,
                R.drawable.ic_popup_window_gallery,
                R.string.USER_SETTINGS_PICTURE_ACTIONSHEET_CHOOSE_PHOTO
            ),
            AnchoredAction(
                AnchoredActionPreviewAction.REMOVE_PHOTO,
                R.drawable.ic_popup_window_remove,
                R.string.REMOVE_CURRENT_PHOTO_ACTION,
                destructive = true
            )
        )
    }
    // Providing the wrapped context makes every fendebexThemeColor call and resource lookup inside
    // this block use the forced theme.
    CompositionLocalProvider(LocalContext provides ctx) {
        Box(
            modifier = Modifier
                .background(fendebexThemeColor(R.attr.neutral100))
                .padding(start = 64.dp, top = 32.dp, end = 32.dp, bottom = 32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // This 64dp box hosts the popup, so its bounds become anchorBounds and the popup opens
            // just below it.
            Box(modifier = Modifier.size(64.dp), contentAlignment = Alignment.Center) {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(fendebexThemeColor(R.attr.defaultHighlightColor)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_popup_window_camera),
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = Color.White
                    )
                }
                AnchoredActionPopup(
                    visible = true,
                    actions = items,
                    onDismissRequest = {},
                    onActionClick = {}
                )
            }
        }
    }
}
