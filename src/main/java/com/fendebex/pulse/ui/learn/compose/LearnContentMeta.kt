/*
 * Builds the metadata row for a learn item, which is a content-type icon beside the tags and
 * formatted duration, and works out one shared height for horizontal cards. The item overload
 * builds the text and picks the icon, then hands both to the string overload. That overload tracks
 * how many lines the text lays out on and changes the row's vertical alignment to match. The
 * height function measures each item's image, title and meta text with the same text builder,
 * styles and icon spacing as the row, then returns the tallest result but never less than
 * minHeight.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.ui.learn.formatLearnDuration
import com.fendebex.pulse.ui.learn.learnStringResource
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import com.fendebex.pulse.ui.learn.model.ContentType

import kotlin.math.roundToInt

@Composable
fun LearnContentMeta(
    item: ContentRowItem,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Only VIDEO gets the video icon; every other content type falls back to the article icon.
    LearnContentMeta(
        metadataText = learnContentMetadataText(
            item = item,
            minuteUnit = learnStringResource(R.string.TIME_UNIT_MINUTES),
            secondUnit = learnStringResource(R.string.TIME_UNIT_SECONDS)
        ),
        iconRes = if (item.contentType == ContentType.VIDEO) {
            com.fendebex.pulse.R.drawable.ic_video
        } else {
            com.fendebex.pulse.R.drawable.ic_article
        },
        color = color,
        modifier = modifier
    )
}

@Composable
fun LearnContentMeta(
    metadataText: String,
    iconRes: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on metadataText, so new text resets the count to one line and the row is centred again
    // until the next layout reports otherwise.
    var metaLineCount by remember(metadataText) { mutableIntStateOf(1) }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(learnContentMetaSpacing),
        verticalAlignment = if (metaLineCount == 1) Alignment.CenterVertically else Alignment.Top
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(learnContentMetaIconSize),
            tint = Color.Unspecified
        )
        Text(
            text = metadataText,
            color = color,
            style = FendebexTypography.bodyMedium,
            onTextLayout = { textLayoutResult ->
                if (metaLineCount != textLayoutResult.lineCount) {
                    metaLineCount = textLayoutResult.lineCount
                }
            }
        )
    }
}

private fun learnContentMetadataText(
    item: ContentRowItem,
    minuteUnit: String,
    secondUnit: String
): String {
    val durationText = formatLearnDuration(
        durationText = item.durationText,
        minuteUnit = minuteUnit,
        secondUnit = secondUnit
    )
    // Tags that are blank after trimming are dropped, so the separator appears only when both
    // parts exist; for example, "Sleep" and "5 min" give "Sleep · 5 min".
    return listOfNotNull(item.tagsText.trim().takeIf { it.isNotEmpty() }, durationText)
        .joinToString(separator = " · ")
}

@Composable
fun rememberLearnHorizontalCardHeight(
    items: List<ContentRowItem>,
    minHeight: Dp = learnHorizontalCardMinimumHeight
): Dp {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val minuteUnit = learnStringResource(R.string.TIME_UNIT_MINUTES)
    val secondUnit = learnStringResource(R.string.TIME_UNIT_SECONDS)

    // The height is recomputed only when the items, unit strings, density or minimum change.
    return remember(items, minuteUnit, secondUnit, density, minHeight) {
        val cardWidthPx = with(density) { learnHorizontalCardWidth.roundToPx() }
        // The text gets the card width minus the icon and its spacing, kept at least 1 px wide.
        val metaWidthPx = (
            cardWidthPx -
                with(density) { (learnContentMetaIconSize + learnContentMetaSpacing).roundToPx() }
            ).coerceAtLeast(1)

        var maxContentHeightPx: Float? = null
        for (item in items) {
            // The image height scales with the card width; for example, 185 px gives 104 px.
            val imageHeight = cardWidthPx * 0.56216216f
            val titleHeight = textMeasurer.measure(
                text = item.titleText,
                style = FendebexTypography.bodyLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                constraints = Constraints(maxWidth = cardWidthPx)
            ).size.height
            // The row is at least as tall as its icon, even when the text is a single short line.
            val metaHeight = maxOf(
                with(density) { learnContentMetaIconSize.roundToPx() },
                textMeasurer.measure(
                    text = learnContentMetadataText(item, minuteUnit, secondUnit),
                    style = FendebexTypography.bodyMedium,
                    // The meta row owns its spacing, keep only the text width here.
                    constraints = Constraints(maxWidth = metaWidthPx)
                ).size.height
            )
            // Fixed gaps of 12dp above the title and 4dp below it, each rounded to pixels
            // separately.
            val contentHeight = imageHeight + with(density) { 12.dp.roundToPx() } +
                titleHeight + with(density) { 4.dp.roundToPx() } + metaHeight
            // The first item seeds the maximum; later items only raise it.
            maxContentHeightPx = maxOf(maxContentHeightPx ?: contentHeight, contentHeight)
        }

        with(density) {
            // An empty list leaves the maximum null, which becomes 0, so minHeight is returned.
            maxOf(minHeight.roundToPx(), (maxContentHeightPx ?: 0f).roundToInt()).toDp()
        }
    }
}
