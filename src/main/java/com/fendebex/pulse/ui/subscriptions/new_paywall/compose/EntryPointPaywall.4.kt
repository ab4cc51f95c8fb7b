package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.FendebexTopAppBarCloseButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem
import kotlin.comparisons.minOf
import kotlin.ranges.coerceAtLeast

@Composable
private fun BoxWithConstraintsScope.PortraitCarouselContent(
    mediaItems: List<PaywallEntryPointMediaItem>,
    carouselHeightDenominator: Dp,
    onMediaVisible: () -> Unit,
    pagerState: PagerState,
) {
    // Caps the carousel height at the available width, so the carousel is never taller than it is
    // wide. With maxWidth 360.dp and a denominator of 400.dp, the height is 360.dp.
    val carouselHeight = minOf(maxWidth, carouselHeightDenominator)
    MediaCarousel(
        mediaItems = mediaItems,
        carouselHeight = carouselHeight,
        onMediaVisible = onMediaVisible,
        pagerState = pagerState,
    )
}

@Composable
private fun LandscapeEntryPointPaywall(
    mediaItems: List<PaywallEntryPointMediaItem>,
    pagerState: PagerState,
    onCloseClick: () -> Unit,
    title: String,
    onMediaVisible: () -> Unit,
) {
    val playerPool = rememberMediaPlayerPool(mediaItems, pagerState)
    val panelColor = getThemeColor(com.fendebex.commons.R.attr.neutral200)
    val contentColor = getThemeColor(com.fendebex.commons.R.attr.neutral900)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(panelColor),
    ) {
        // Clamped at zero, so when maxWidth is below LandscapeMinimumFeaturePaneWidth the pane
        // collapses instead of getting a negative size.
        val featurePaneWidth = (maxWidth - LandscapeMinimumFeaturePaneWidth).coerceAtLeast(0.dp)
        // The pane is square, sized to whichever of its width or the screen height is smaller.
        val featurePaneHeight = minOf(maxHeight, featurePaneWidth)

        // With no items, a single placeholder page is shown, because the pager would index into an
        // empty list.
        if (mediaItems.isEmpty()) {
            LandscapeFeaturePage(
                item = null,
                featurePaneHeight = featurePaneHeight,
                contentColor = contentColor,
                isCurrentPage = true,
                isSelectedPage = true,
                player = null,
            )
        } else {
            // Keyed on mediaItems, so the key lambda never reads a stale list.
            val pageKeys = remember(mediaItems) { { page: Int -> pageKey(mediaItems[page]) } }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1,
                key = pageKeys,
            ) { page ->
                val isSelectedPage by remember {
                    // derivedStateOf recomposes only when this flag flips, not on every scroll
                    // frame. The page counts as selected only once scrolling has settled on it.
                    derivedStateOf { pagerState.currentPage == page && !pagerState.isScrollInProgress }
                }
                LandscapeFeaturePage(
                    item = mediaItems[page],
                    featurePaneHeight = featurePaneHeight,
                    contentColor = contentColor,
                    isCurrentPage = page == pagerState.currentPage,
                    isSelectedPage = isSelectedPage,
                    player = playerPool[page],
                )
            }
        }
        // Drawn after the pager, so these controls sit on top of the pages.
        LandscapeFixedControls(
            featurePaneHeight = featurePaneHeight,
            itemCount = mediaItems.size,
            currentPage = pagerState.currentPage,
            title = title,
            onMediaVisible = onMediaVisible,
        )
        // Consumes pointer input over the media pane area
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(featurePaneHeight)
                .blockPointerInput(),
        )
        // Drawn last so it stays above the input-blocking box.
        FendebexTopAppBarCloseButton(
            primaryColor = contentColor,
            onCloseClick = onCloseClick,
            modifier = Modifier
                .align(Alignment.TopStart)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        WindowInsetsSides.Start + WindowInsetsSides.Top,
                    ),
                )
                .padding(start = 4.dp, top = 11.dp),
        )
    }
}
