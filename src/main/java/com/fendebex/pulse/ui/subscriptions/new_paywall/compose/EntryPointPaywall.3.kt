package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

// Portrait layout: a scrollable area with the media pager and the feature text,
// followed by the call to action button.
@Composable
private fun PortraitEntryPointPaywall(
        items: List<PaywallEntryPointMediaItem>,
        pagerState: PagerState,
        onPageClick: (() -> Unit),
        ctaText: String,
        onCtaClick: () -> Unit,
        mediaHeight: Dp
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // With fill = false the scroll area takes only the height its content needs, capped at
        // what is left after the button, so the button stays on screen and the text scrolls only
        // when it does not fit.
        Column(
                modifier =
                        Modifier.fillMaxWidth()
                                .weight(1f, fill = false)
                                .verticalScroll(rememberScrollState()),
        ) {
            BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth(),
            ) { PortraitBoxContent(items, mediaHeight, onPageClick, pagerState) }

            // currentPage can point past the end if the list shrinks, so this falls back to the
            // first item; it is null only when items is empty.
            val item = items.getOrNull(pagerState.currentPage) ?: items.firstOrNull()
            Column(
                    modifier =
                            Modifier.fillMaxWidth()
                                    .background(getThemeColor(R.attr.neutral200)),
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val title = titleText(item)
                // A blank title drops the Text along with its padding, so no empty gap is left.
                if (title.isNotBlank()) {
                    Text(
                            text = title,
                            modifier =
                                    Modifier.padding(start = 22.dp, top = 24.dp, end = 22.dp)
                                            .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style =
                                    PortraitFeatureTitleStyle.copy(
                                            color = getThemeColor(R.attr.neutral900)
                                    ),
                    )
                }

                val description = descriptionText(item)
                if (description.isNotBlank()) {
                    // The minimum height keeps the box from shrinking for short descriptions,
                    // which limits how far the indicator below moves when pages change.
                    Box(
                            modifier =
                                    Modifier.padding(start = 22.dp, top = 12.dp, end = 22.dp)
                                            .fillMaxWidth()
                                            .heightIn(min = 56.dp),
                            contentAlignment = Alignment.Center
                    ) {
                        Text(
                                text = description,
                                textAlign = TextAlign.Center,
                                style =
                                        PortraitFeatureDescriptionStyle.copy(
                                                color = getThemeColor(R.attr.neutral900)
                                        ),
                        )
                    }
                }

                // A single page gets no indicator, since there is nothing to page between.
                if (items.size > 1) {
                    FeaturePageIndicator(
                            items.size,
                            pagerState.currentPage,
                            Modifier.padding(top = 24.dp)
                                    .align(Alignment.CenterHorizontally)
                    )
                }
            }
        }

        // The button sits outside the scrolling column, so it never scrolls out of view.
        FeatureSheetCtaButton(
                ctaText,
                onCtaClick,
                Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
    }
}

@Composable
private fun PortraitBoxContent(
        items: List<PaywallEntryPointMediaItem>,
        mediaHeight: Dp,
        onPageClick: () -> Unit,
        pagerState: PagerState,
) {
    // With no items the pager is skipped and no media area is drawn.
    if (items.isNotEmpty()) {
        // The height is set before the clip, so the rounded corners apply to the whole mediaHeight
        // area.
        FeatureHorizontalPager(
                items = items,
                pagerState = pagerState,
                modifier =
                        Modifier.fillMaxWidth()
                                .height(mediaHeight)
                                .clip(
                                        shape = RoundedCornerShape(24.dp)
                                ),
                contentPadding = PaddingValues(horizontal = 0.dp),
                onPageClick = onPageClick,
                playMediaKey = null,
                onPlayerError = {}
        )
    }
}

/**
 * Kept at top level so each style is built once, not on every recomposition.
 */
private val PortraitFeatureTitleStyle =
        TextStyle(
                fontFamily = softSerif,
                fontSize = 20.sp,
        )

private val PortraitFeatureDescriptionStyle =
        TextStyle(
                fontFamily = softSerif,
                fontSize = 13.sp,
                lineHeight = 20.sp,
        )
