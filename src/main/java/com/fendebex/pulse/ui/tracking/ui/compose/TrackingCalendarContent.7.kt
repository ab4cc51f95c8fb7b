package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.tracking.util.PracticeTrackingSessionData

/** Anchored popup listing a day's sessions, placed at the given offset within the tapped date cell. */
@Composable
private fun DayCellAnchoredMenu(
    visible: Boolean,
    dateCellOffset: IntOffset,
    sessions: List<PracticeTrackingSessionData>,
    showInstruments: Boolean,
    accentColor: Color,
    onDismiss: () -> Unit,
    onSelectSession: (String) -> Unit,
    onToggleDetails: (Boolean) -> Unit
) {
    if (!visible) return
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Caps the list at half the screen height.
    val maxListHeight = screenHeight * 0.5f
    val marginPx = with(LocalDensity.current) { DAY_MENU_SCREEN_HORIZONTAL_MARGIN.roundToPx() }
    // Display items are recomputed only when the sessions list changes.
    val items = remember(sessions) { buildSessionDisplayItems(sessions) }
    // Rebuilt only when the offset or margin changes; anchor and window sizes arrive fresh on each
    // call.
    val positionProvider = remember(dateCellOffset, marginPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // dateCellOffset is relative to the anchoring cell.
                var x = anchorBounds.left + dateCellOffset.x
                val y = anchorBounds.top + dateCellOffset.y
                // Open to the right of the anchor if there's room; otherwise open to its left.
                if (x + popupContentSize.width > windowSize.width - marginPx) {
                    // Flip so the popup's right edge sits at the tapped point. E.g. window 1080,
                    // margin 16, popup 400, x 800: 1200 > 1064, so x becomes 400. The clamp below
                    // still applies afterwards.
                    x = x - popupContentSize.width
                }
                // Keep within horizontal margins.
                x = x.coerceIn(marginPx, (windowSize.width - popupContentSize.width - marginPx).coerceAtLeast(marginPx))

                // Keep within vertical bounds.
                val maxY = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
                // The floor of 0 keeps the range valid when the popup is taller than the window;
                // it is then pinned to the top. Vertically the popup is only clamped, never
                // flipped.
                return IntOffset(x, y.coerceIn(0, maxY))
            }
        }
    }
    // A focusable popup receives back presses and outside taps, both routed to onDismiss.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        Surface(
            modifier = Modifier
                .heightIn(max = maxListHeight),
            shape = RoundedCornerShape(DAY_MENU_CORNER_RADIUS),
            color = getThemeColor(R.attr.neutral600),
            shadowElevation = DAY_MENU_SHADOW_ELEVATION
        ) {
            DayCellAnchoredMenuContent(
                sessions = sessions,
                sessionUiItems = items,
                onSelectSession = onSelectSession,
                accentColor = accentColor,
                onToggleDetails = onToggleDetails,
                showInstruments = showInstruments
            )
        }
    }
}
