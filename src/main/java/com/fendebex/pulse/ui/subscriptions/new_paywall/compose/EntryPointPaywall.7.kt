package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBarCloseButton
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

private val FeatureSheetGradientColors: List<Color> = listOf(
    Color(0xFFFF4D6D),
    Color(0xFFFF8F5A),
)

private val FeatureSheetButtonTextStyle: TextStyle = TextStyle(
    fontSize = 16.sp,
    lineHeight = 24.sp,
    fontWeight = FontWeight(700),
)

@Composable
private fun FeatureSheetCtaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    gradientColors: List<Color> = FeatureSheetGradientColors,
    textStyle: TextStyle = FeatureSheetButtonTextStyle,
) {
    RoundedMaterialButton(
        modifier = modifier,
        text = text,
        onClick = onClick,
        backgroundColor = getThemeColor(R.attr.neutral100),
        color = Color.White,
        shouldUseGradient = true,
        gradientColors = gradientColors,
        style = textStyle,
    )
}

@Composable
private fun MediaCarousel(
    rows: List<PaywallEntryPointMediaItem>,
    height: Dp,
    onCloseClicked: () -> Unit,
    carouselPagerState: PagerState,
) {
    // The pool is indexed by page, so it must hold an entry for every index of rows; the
    // single-row case reads index 0.
    val players = rememberMediaPlayerPool(rows, carouselPagerState)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(28.dp, 28.dp, 0.dp, 0.dp))
            .background(
                getThemeColor(
                    R.attr.neutral100
                )
            )
            .drawBehind {
                drawRect(color = Color.Transparent)
            },
    ) {
        when {
            // With no rows a placeholder is still drawn, so the sheet keeps its height and the
            // close button stays usable.
            rows.isEmpty() -> {
                SingleMedia(
                    item = null,
                    isVisible = true,
                    isPrepared = true,
                    player = null,
                )
            }

            rows.size == 1 -> {
                SingleMedia(
                    item = rows.first(),
                    isVisible = true,
                    isPrepared = true,
                    player = players[0],
                )
            }

            else -> {
                // One page beyond the viewport on each side stays composed, so neighbouring media
                // can be set up before it is swiped in.
                HorizontalPager(
                    state = carouselPagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 1,
                    key = { page -> rows[page].pageKey() },
                ) { page ->
                    val isVisible = page == carouselPagerState.currentPage
                    // Only the settled current page is treated as prepared
                    val isPrepared = remember {
                        // derivedStateOf makes a page recompose only when this flag flips, not on
                        // every scroll frame while currentPage or isScrollInProgress change.
                        derivedStateOf {
                            carouselPagerState.currentPage == page && !carouselPagerState.isScrollInProgress
                        }
                    }.value

                    SingleMedia(
                        item = rows[page],
                        isVisible = isVisible,
                        isPrepared = isPrepared,
                        player = players[page],
                    )
                }
            }
        }
        // Declared after the media, so it is drawn above it at the top-left corner.
        FendebexTopAppBarCloseButton(
            tintColor = getThemeColor(R.attr.neutral900),
            onClick = onCloseClicked,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(
                    start = 4.dp,
                    top = 11.dp,
                ),
        )
    }
}
