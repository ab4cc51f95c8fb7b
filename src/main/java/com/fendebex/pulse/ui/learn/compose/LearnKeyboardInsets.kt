/*
 * Pads a composable only by the part of the on-screen keyboard that reaches above it. After each
 * layout pass the element's bottom edge is compared with the bottom of the root view in window
 * coordinates, and that gap is stored as state. The gap is marked as already consumed bottom
 * inset, so the later imePadding adds only the keyboard height minus the gap. For example, an
 * element ending 200px above the root bottom with an 800px keyboard gets 600px of padding.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import kotlin.math.roundToInt

@Composable
internal fun Modifier.learnKeyboardPadding(): Modifier {
    val rootView = LocalView.current
    val density = LocalDensity.current
    // Starts at zero, so the first frame pads by the full keyboard height until the first
    // positioning callback reports the gap.
    var imeHeightPx by remember(rootView) { mutableIntStateOf(0) }
    // Reused buffer for getLocationInWindow, so a new array is not allocated on every layout pass.
    val positionArray = remember(rootView) { IntArray(2) }
    val onGloballyPositioned = remember(rootView, positionArray) {
        { coordinates: LayoutCoordinates ->
            rootView.rootView.getLocationInWindow(positionArray)
            // The root view's bottom edge in window pixels: its top offset plus its height.
            val rootBottom = positionArray[1] + rootView.rootView.height
            val bottomWithinRoot = coordinates.positionInWindow().y + coordinates.size.height
            // Clamped at zero so an element that extends past the root bottom never produces a
            // negative consumed inset.
            imeHeightPx = (rootBottom - bottomWithinRoot).roundToInt().coerceAtLeast(0)
            Unit
        }
    }
    // The callback comes before the inset modifiers in the chain, so it measures the outer bounds
    // including any padding they add.
    return onGloballyPositioned(onGloballyPositioned)
        .consumeWindowInsets(PaddingValues(bottom = with(density) { imeHeightPx.toDp() }))
        .imePadding()
}
