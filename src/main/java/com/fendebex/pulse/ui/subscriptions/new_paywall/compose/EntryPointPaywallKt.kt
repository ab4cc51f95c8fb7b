/*
 * Draws a row of page dots for a paged feature view. It shows a sliding window of dots kept around
 * the current page, and the previews below it render empty themes.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Page dots for the feature pages. At most 9 dots are shown; when more pages exist
 * beyond the visible window, the dots at that edge shrink to hint at them.
 */
@Composable
internal fun FeaturePageIndicator(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier
) {
    val inactiveColor = getThemeColor(com.fendebex.commons.R.attr.neutral800)
    val visibleCount = minOf(pageCount, 9)
    // Furthest the window may start so it never runs past the last page; this is 0 when there are
    // 9 or fewer pages.
    val maxStart = (pageCount - visibleCount).coerceAtLeast(0)
    // Centres the window on the current page, then clamps it. For example, with 20 pages and page
    // 15, 15 - 4 = 11 fits maxStart 11, so pages 11 to 19 show; page 2 gives -2, clamped to 0.
    val start = (currentPage - visibleCount / 2).coerceIn(0, maxStart)
    val end = start + visibleCount - 1

    Row(
        modifier = modifier.height(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A pageCount of zero or less yields no dots. A currentPage outside the pages selects no
        // dot, since the window is clamped inside them.
        for (index in 0 until visibleCount) {
            val isSelected = start + index == currentPage
            // The selected check comes first, so the current page stays full size even at an edge.
            // With 20 pages on page 10, the window is 6 to 14 and the dots run 4, 6, 8…8, 6, 4.
            val dotSize = when {
                isSelected -> 8.dp
                index == 0 && start > 0 -> 4.dp
                index == 1 && start > 0 -> 6.dp
                index == visibleCount - 1 && end < pageCount - 1 -> 4.dp
                index == visibleCount - 2 && end < pageCount - 1 -> 6.dp
                else -> 8.dp
            }
            // The smallest dots get a narrower slot, so the gaps at the edges close up a little.
            val slotSize = if (dotSize == 4.dp) 6.dp else 8.dp
            Box(
                modifier = Modifier.size(slotSize),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(dotSize)
                        .clip(CircleShape)
                        .background(if (isSelected) Color.White else inactiveColor)
                )
            }
        }
    }
}

// region Previews

/**
 * Single image preview
 */
@Preview(showBackground = false, backgroundColor = 0xFF757575)
@Composable
private fun RoundedTopSheet_SingleImage_Preview() {
    MaterialTheme {
    }
}

/**
 * Carousel preview
 */
@Preview(showBackground = false, backgroundColor = 0xFF757575)
@Composable
private fun RoundedTopSheet_Carousel_Preview() {
    MaterialTheme {
    }
}

@Preview(showBackground = true, showSystemUi = true, device = "spec:width=800dp,height=400dp,dpi=480")
@Composable
private fun EntryPointPaywallLandscapePreview() {
    MaterialTheme {
    }
}

// endregion
