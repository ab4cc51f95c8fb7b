/*
 * Shows a popup menu that lists extra navigation destinations followed by an edit entry, placed
 * above the anchor near the window's end edge and animated by scale and alpha. The public
 * composable keeps a MutableTransitionState, so the popup stays composed while the exit animation
 * runs and is dropped only once the state settles closed. A remembered PopupPositionProvider
 * computes the popup's offset from the window size, layout direction and anchor top. The private
 * row and divider composables build the menu body from the dp constants declared below.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.R

private val MORE_MENU_MIN_WIDTH = 208.dp
private val MORE_MENU_WINDOW_END_PADDING = 16.dp
private val MORE_MENU_ICON_TOP_INSET = 16.dp
private val MORE_MENU_NAVIGATION_TOP_GAP = 4.dp
private val MORE_MENU_CORNER_RADIUS = 16.dp
private val MORE_MENU_SHADOW_ELEVATION = 3.dp
private val MORE_MENU_ROW_HEIGHT = 48.dp
private val MORE_MENU_ITEM_HORIZONTAL_INSET = 4.dp
private val MORE_MENU_ITEM_VERTICAL_INSET = 4.dp
private val MORE_MENU_ITEM_CORNER_RADIUS = 12.dp
private val MORE_MENU_ITEM_CONTENT_PADDING = 12.dp
private val MORE_MENU_ICON_SIZE = 20.dp
private val MORE_MENU_ICON_TEXT_SPACING = 10.dp
private val MORE_MENU_DIVIDER_HORIZONTAL_PADDING = 12.dp
private val MORE_MENU_DIVIDER_VERTICAL_PADDING = 6.dp
private val MORE_MENU_DIVIDER_THICKNESS = 1.dp
/**
 * Exit timing is 75 ms and is shared by the alpha fade-out and the delay on the scale snap, so
 * both finish together.
 */
private const val MORE_MENU_ENTER_DURATION_MILLIS = 120
private const val MORE_MENU_EXIT_DURATION_MILLIS = 75
private const val MORE_MENU_ENTER_ALPHA_DURATION_MILLIS = 30
/**
 * On enter the surface grows from 0.8 to full size; on exit it returns to 0.8 only at the very
 * end, once it is invisible.
 */
private const val MORE_MENU_CLOSED_SCALE = 0.8f
private const val MORE_MENU_EXPANDED_SCALE = 1f

@Composable
fun MainNavigationMoreMenu(
    expanded: Boolean,
    destinations: List<MainNavigationDestination>,
    selectedDestination: MainNavigationDestination,
    onDismissRequest: () -> Unit,
    onDestinationSelected: (MainNavigationDestination) -> Unit,
    onEditSelected: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val surfaceColor = rememberMainNavigationThemeColor(CommonsR.attr.neutral400)
    val textColor = rememberMainNavigationThemeColor(CommonsR.attr.neutral900)
    val dividerColor = rememberMainNavigationThemeColor(CommonsR.attr.neutral600)
    val selectedColor = rememberMainNavigationThemeColor(CommonsR.attr.defaultHighlightColor)
    val positionProvider = rememberMainNavigationMoreMenuPositionProvider()
    // Starting the state at false means the first composition with expanded set to true animates
    // in from the closed values instead of appearing fully open.
    val transitionState = remember { MutableTransitionState(false) }
    transitionState.targetState = expanded
    // Returns early only when the menu is both settled closed and targeted closed; during exit
    // currentState is still true, so the popup remains until the fade completes.
    if (!transitionState.currentState && !transitionState.targetState) return

    val transition = updateTransition(transitionState, label = "Main navigation More menu")
    val scaleSpec: @Composable Transition.Segment<Boolean>.() -> FiniteAnimationSpec<Float> = {
        if (targetState) {
            tween(durationMillis = MORE_MENU_ENTER_DURATION_MILLIS, easing = LinearOutSlowInEasing)
        } else {
            // The exit scale is a 1 ms tween delayed by 74 ms (1 + 74 = 75), so the menu keeps
            // full size while alpha fades, then snaps to 0.8 when alpha reaches zero.
            tween(durationMillis = 1, delayMillis = MORE_MENU_EXIT_DURATION_MILLIS - 1)
        }
    }
    val alphaSpec: @Composable Transition.Segment<Boolean>.() -> FiniteAnimationSpec<Float> = {
        if (targetState) {
            // Alpha reaches 1 after 30 ms while scale runs for 120 ms, so the menu turns opaque
            // early and keeps growing afterwards.
            tween(durationMillis = MORE_MENU_ENTER_ALPHA_DURATION_MILLIS)
        } else {
            tween(durationMillis = MORE_MENU_EXIT_DURATION_MILLIS)
        }
    }
    val scale by transition.animateFloat(
        transitionSpec = scaleSpec,
        label = "More menu scale",
    ) { isExpanded -> if (isExpanded) MORE_MENU_EXPANDED_SCALE else MORE_MENU_CLOSED_SCALE }
    val alpha by transition.animateFloat(
        transitionSpec = alphaSpec,
        label = "More menu alpha",
    ) { isExpanded -> if (isExpanded) 1f else 0f }

    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true, clippingEnabled = false),
    ) {
        Surface(
            modifier = modifier
                .widthIn(min = MORE_MENU_MIN_WIDTH)
                .width(IntrinsicSize.Max)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    this.alpha = alpha
                    // Scaling pivots on the bottom-right corner.
                    transformOrigin = TransformOrigin(1f, 1f)
                },
            shape = RoundedCornerShape(MORE_MENU_CORNER_RADIUS),
            color = surfaceColor,
            tonalElevation = 0.dp,
            shadowElevation = MORE_MENU_SHADOW_ELEVATION,
        ) {
            Column {
                // Each destination shows its selected icon variant only when it equals
                // selectedDestination.
                destinations.forEach { destination ->
                    val iconRes = if (destination == selectedDestination) {
                        destination.selectedIconResId
                    } else {
                        destination.unselectedIconResId
                    }
                    MainNavigationMoreMenuRow(
                        label = mainNavigationLabel(destination),
                        iconRes = iconRes,
                        selected = destination == selectedDestination,
                        textColor = textColor,
                        selectedColor = selectedColor,
                        onClick = { onDestinationSelected(destination) },
                    )
                }
                // The divider separates destinations from the edit row; with an empty list only
                // the edit row is shown.
                if (destinations.isNotEmpty()) {
                    MainNavigationMoreMenuDivider(color = dividerColor)
                }
                MainNavigationMoreMenuRow(
                    label = stringResource(CommonsR.string.GENERAL_EDIT_BUTTON),
                    iconRes = R.drawable.ic_edit_menu,
                    selected = false,
                    textColor = textColor,
                    selectedColor = selectedColor,
                    onClick = onEditSelected,
                )
            }
        }
    }
}

@Composable
private fun rememberMainNavigationMoreMenuPositionProvider(): PopupPositionProvider {
    val density = LocalDensity.current
    val endMarginPx = with(density) { MORE_MENU_WINDOW_END_PADDING.roundToPx() }
    // The vertical clearance is 16dp + 4dp = 20dp, for example 60px at density 3.
    val topClearancePx = with(density) {
        (MORE_MENU_ICON_TOP_INSET + MORE_MENU_NAVIGATION_TOP_GAP).roundToPx()
    }
    // Keyed on the pixel values, so a density change builds a new provider with fresh margins.
    return remember(endMarginPx, topClearancePx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // Right edge at the window inset (left edge in RTL)
                val rightAlignedX = windowSize.width - popupContentSize.width - endMarginPx
                // In RTL the popup sits endMarginPx from the left edge.
                val leftAlignedX = endMarginPx
                // The upper bound is held at zero or more, so a popup wider than the window still
                // gets a valid range and lands at x = 0. Example: window 1080, popup 500, margin
                // 48 gives 532 in LTR, inside 0..580; in RTL it gives 48.
                val x = (if (layoutDirection == LayoutDirection.Ltr) rightAlignedX else leftAlignedX)
                    .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))

                // Bottom edge just above the anchor, clearing the navigation icons.
                val preferredY = anchorBounds.top - popupContentSize.height - topClearancePx
                // Example: anchor top 2000, popup height 400, clearance 60 gives y = 1540. If the
                // anchor is too close to the top for the popup to fit above, the negative value is
                // clamped to 0, and the popup may then overlap the anchor.
                val y = preferredY.coerceIn(
                    0,
                    (windowSize.height - popupContentSize.height).coerceAtLeast(0),
                )
                return IntOffset(x, y)
            }
        }
    }
}

/**
 * Padding comes before clip, background and clickable, so the highlight and the touch area are a
 * rounded 40dp-tall shape inset 4dp inside the 48dp row.
 */
@Composable
private fun MainNavigationMoreMenuRow(
    label: String,
    iconRes: Int,
    selected: Boolean,
    textColor: Color,
    selectedColor: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MORE_MENU_ROW_HEIGHT)
            .padding(
                horizontal = MORE_MENU_ITEM_HORIZONTAL_INSET,
                vertical = MORE_MENU_ITEM_VERTICAL_INSET,
            )
            .clip(RoundedCornerShape(MORE_MENU_ITEM_CORNER_RADIUS))
            .background(if (selected) selectedColor else Color.Transparent)
            .semantics { this.selected = selected }
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = MORE_MENU_ITEM_CONTENT_PADDING),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(MORE_MENU_ICON_SIZE),
                tint = textColor,
            )
            Spacer(modifier = Modifier.width(MORE_MENU_ICON_TEXT_SPACING))
            // The label is limited to one line; because the surface takes its intrinsic maximum
            // width, ellipsis applies only when the incoming constraints cap that width.
            Text(
                text = label,
                color = textColor,
                style = FendebexTypography.popupMenuItem,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The divider occupies 6dp + 1dp + 6dp = 13dp vertically and is inset 12dp from each side.
 */
@Composable
private fun MainNavigationMoreMenuDivider(color: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = MORE_MENU_DIVIDER_HORIZONTAL_PADDING,
                vertical = MORE_MENU_DIVIDER_VERTICAL_PADDING,
            ),
    ) {
        HorizontalDivider(
            modifier = Modifier.align(Alignment.Center),
            thickness = MORE_MENU_DIVIDER_THICKNESS,
            color = color,
        )
    }
}
