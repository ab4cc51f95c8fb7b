/*
 * Compose layouts for learn content items and authors. The four content layouts (tablet featured,
 * featured, horizontal row and grid card) each pair a LearnThumbnail with a title and
 * LearnContentMeta. The featured layouts also add a localized description when it has text.
 * LearnThumbnail stacks, in drawing order, the remote image, a dimming overlay, one of two badges
 * and a progress bar. LearnAuthorItem shows a round avatar beside a name and an expertise line,
 * and LearnAccurateWidthText narrows that line to its widest wrapped row.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.ui.learn.model.ContentRowItem
import kotlin.math.ceil

/**
 * Lays the thumbnail and the text side by side. The padding is applied before the clip and click,
 * so the clipped shape and the touch area both sit inside the horizontal screen padding.
 */
@Composable
fun LearnTabletFeaturedCard(
    item: ContentRowItem,
    titleColor: Color,
    subtitleColor: Color,
    showAlertBadge: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = learnScreenHorizontalPadding)
            .clip(learnCardShape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With weight 1f on both children, the row width minus the 16dp gap is split evenly. The
        // height then follows from the aspect ratio: a 400px-wide thumbnail becomes about 225px
        // tall (400 / 1.7788461).
        LearnThumbnail(
            item = item,
            showAlertBadge = showAlertBadge,
            modifier = Modifier
                .weight(1f)
                .aspectRatio(1.7788461f)
        )

        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = item.titleText,
                style = FendebexTypography.titleMedium,
                color = titleColor,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            LearnContentMeta(
                item = item,
                color = subtitleColor
            )
            // spacedBy only adds gaps between children that are actually placed, so skipping a
            // null or blank description leaves no stray 4dp gap below the meta line. This tablet
            // variant allows 6 description lines, where the phone card allows 3.
            val description = item.contentItem.getLocalizedFeaturedDescription()
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = FendebexTypography.bodyMedium,
                    color = subtitleColor,
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Stacks a full-width thumbnail above the text. The card is clipped to learnCardShape before
 * clickable, so the press feedback follows the card's rounded shape.
 */
@Composable
fun LearnFeaturedCard(
    item: ContentRowItem,
    titleColor: Color,
    subtitleColor: Color,
    showAlertBadge: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(learnCardShape)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        LearnThumbnail(
            item = item,
            showAlertBadge = showAlertBadge,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.7788461f)
        )

        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = item.titleText,
                style = FendebexTypography.titleMedium,
                color = titleColor,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            LearnContentMeta(
                item = item,
                color = subtitleColor
            )
            val description = item.contentItem.getLocalizedFeaturedDescription()
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = FendebexTypography.bodyMedium,
                    color = subtitleColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

@Composable
fun LearnAuthorItem(
    author: ContentAuthor,
    titleColor: Color,
    subtitleColor: Color,
    isTablet: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The width cap is applied before clickable, so the touch area is never wider than the cap:
    // 252dp on phones, or learnTabletAuthorItemMaxWidth on tablets.
    Row(
        modifier = modifier
            .then(
                if (isTablet) {
                    Modifier.widthIn(max = learnTabletAuthorItemMaxWidth)
                } else {
                    Modifier.widthIn(max = 252.dp)
                }
            )
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LearnRemoteImage(
            url = author.thumbnailImageFile?.url,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
        )

        // On tablets the text column gets its own maximum width on top of the row cap. On phones
        // it only uses what is left after the 56dp avatar and the 12dp gap.
        Column(
            modifier = if (isTablet) Modifier.widthIn(max = learnTabletAuthorTextMaxWidth) else Modifier,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = author.localizedName.orEmpty(),
                style = FendebexTypography.bodyLarge,
                color = titleColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Trimming stops leading or trailing whitespace from adding width or an extra wrapped
            // line before the width is measured.
            LearnAccurateWidthText(
                text = author.localizedExpertiseDescription.orEmpty().trim(),
                style = FendebexTypography.bodyMedium,
                color = subtitleColor,
                maxLines = 2
            )
        }
    }
}

// Shrinks wrapped text to the width of its widest line instead of the full available width.
@Composable
private fun LearnAccurateWidthText(
    text: String,
    color: Color,
    style: TextStyle,
    maxLines: Int
) {
    // Runs in two passes. The first layout has no width modifier, so the text wraps at the
    // available width. onTextLayout then stores the widest line, and the recomposition pins the
    // Text to that width.
    val density = LocalDensity.current
    // The state is keyed on text, density and maxLines, so a change to any of them resets the
    // width to 0. The next layout then measures again without the old pinned width.
    var measuredWidthPx by remember(text, density, maxLines) { mutableIntStateOf(0) }
    // A width of 0 means nothing has been measured yet, so the Text keeps its default sizing.
    val widthModifier = if (measuredWidthPx > 0) {
        Modifier.width(with(density) { measuredWidthPx.toDp() })
    } else {
        Modifier
    }

    Text(
        text = text,
        style = style,
        color = color,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        modifier = widthModifier,
        onTextLayout = { layoutResult ->
            val exactWidthPx = accurateWidthPx(layoutResult)
            if (layoutResult.lineCount > 1 && exactWidthPx != measuredWidthPx) {
                measuredWidthPx = exactWidthPx
            }
        }
    )
}

/**
 * Returns the widest line in whole pixels. Each line width is rounded up, for example 179.3 to
 * 180, so the pinned width is never narrower than the line it must hold. A result of 0 is treated
 * by the caller as unmeasured.
 */
private fun accurateWidthPx(layoutResult: TextLayoutResult): Int {
    var measuredWidth = 0
    for (lineIndex in 0 until layoutResult.lineCount) {
        measuredWidth = maxOf(
            measuredWidth,
            ceil(layoutResult.multiParagraph.getLineWidth(lineIndex)).toInt()
        )
    }
    return measuredWidth
}

/**
 * Row with a fixed 149x84dp thumbnail. The minimum height equals the thumbnail height, so the row
 * never gets shorter than the image. The weighted text column takes all the width left over.
 */
@Composable
fun LearnHorizontalContentItem(
    item: ContentRowItem,
    titleColor: Color,
    subtitleColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 84.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LearnThumbnail(
            item = item,
            modifier = Modifier
                .width(149.dp)
                .height(84.dp)
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.titleText,
                style = FendebexTypography.bodyLarge,
                color = titleColor,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            LearnContentMeta(item = item, color = subtitleColor)
        }
    }
}

/**
 * The card's width comes from the caller's modifier. The thumbnail fills that width and gets its
 * height from the aspect ratio. The card is not clipped, so press feedback covers the plain
 * rectangle.
 */
@Composable
fun LearnGridContentCard(
    item: ContentRowItem,
    titleColor: Color,
    subtitleColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        LearnThumbnail(
            item = item,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.7788461f)
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.titleText,
                style = FendebexTypography.bodyLarge,
                color = titleColor,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            LearnContentMeta(item = item, color = subtitleColor)
        }
    }
}

/**
 * Box children draw in order, so each later layer covers the earlier ones. The neutral background
 * is clipped to learnThumbnailShape and shows wherever the image does not paint.
 */
@Composable
fun LearnThumbnail(
    item: ContentRowItem,
    showAlertBadge: Boolean = false,
    modifier: Modifier = Modifier
) {
    val backgroundColor = getThemeColor(R.attr.neutral600)
    // progress is used as a fraction: 0.9 marks the dimmed state and 1 means a full-width bar.
    val progress = item.progressPercentage
    Box(
        modifier = modifier
            .clip(learnThumbnailShape)
            .background(backgroundColor)
    ) {
        LearnRemoteImage(
            url = item.thumbnailImageFile?.url,
            modifier = Modifier.fillMaxSize()
        )

        // From 0.9 up, a 25% black layer dims the image. For example, progress 0.95 gets the
        // dimming plus a bar across 95% of the width.
        if (progress >= 0.9f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.25f))
            )
        }

        // The alert badge takes priority. The plus badge is only drawn when no alert is shown, so
        // the two never overlap in the bottom-end corner.
        if (showAlertBadge) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 10.dp, bottom = 10.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(getThemeColor(R.attr.defaultHighlightColor))
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_alert_login),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        } else if (item.showPlusBadge) {
            Image(
                painter = painterResource(id = R.drawable.ic_badge_plus_purple),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .size(width = 39.dp, height = 24.dp)
            )
        }

        // Drawn last, so the 2dp bar sits above the overlay and the badges. Zero or negative
        // progress draws no bar. coerceIn caps values above 1 at full width, for example 1.3 gives
        // a full bar and 0.4 gives 40% of the width.
        if (progress > 0f) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .height(2.dp)
                    .background(getThemeColor(R.attr.defaultHighlightColor))
            )
        }
    }
}
