package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem

@Composable
private fun LandscapeFeatureCopy(
    item: PaywallEntryPointMediaItem,
    color: Color
) {
    val copyHeight = LandscapeFeatureCopyHeight

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(copyHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = titleText(item),
            color = color,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = LandscapeFeatureTitleStyle
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The weight gives the description whatever height is left after the title and the 12.dp
        // gap, capped by heightIn. The text is centred in that space.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    max = LandscapeFeatureDescriptionHeight
                )
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = descriptionText(item),
                color = color,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = LandscapeFeatureDescriptionStyle
            )
        }
    }
}

@Composable
private fun LandscapeFixedControls(
    width: androidx.compose.ui.unit.Dp,
    pageCount: Int,
    currentPage: Int,
    ctaText: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Reserves the given width on the start side so the controls only occupy the remaining
        // pane.
        Spacer(modifier = Modifier.width(width))

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.End))
                .padding(
                    start = LandscapeFeaturePaneStartPadding,
                    end = LandscapeFeaturePaneEndPadding
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer uses the same height constant as the feature copy column, so the
            // indicator and button sit just below the copy text. The two must change together.
            Spacer(modifier = Modifier.height(LandscapeFeatureCopyHeight))
            Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))
            if (pageCount > 1) {
                FeaturePageIndicator(pageCount = pageCount, currentPage = currentPage)
            } else {
                // With a single page no indicator is drawn. This keeps a small gap in its place so
                // the button does not jump up against the copy.
                Spacer(modifier = Modifier.height(8.dp))
            }
            Spacer(modifier = Modifier.height(LandscapeFeatureSectionSpacing))
            FeatureSheetCtaButton(
                text = ctaText,
                onClick = onClick,
                colors = FeatureSheetGradientColors,
                style = FeatureSheetButtonTextStyle
            )
        }
    }
}


/**
 * Shared by the copy column and the fixed controls spacer. Changing it shifts both so they still
 * line up.
 */
private val LandscapeFeatureCopyHeight = 91.dp
