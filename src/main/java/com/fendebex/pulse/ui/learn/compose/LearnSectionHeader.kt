/*
 * Renders a learn-section title row with an optional highlighted suffix and, when onClick is
 * given, a forward arrow icon. The styled title is measured once as a single unwrapped line.
 * Inside BoxWithConstraints that width is compared with the space left after padding. The result
 * decides whether the arrow goes in a separate Row beside an ellipsized title or stays inline at
 * the end of the wrapped text. The 36dp arrow width appears in the placeholder, the fit check and
 * the manual Box, so those values must change together.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Links the appendInlineContent marker to its entry in the inlineContent map; the arrow only draws
 * when both use this same id.
 */
private const val LEARN_SECTION_ARROW_CONTENT_ID = "learn-section-arrow"

@Composable
fun LearnSectionHeader(
    title: String,
    color: Color,
    modifier: Modifier = Modifier,
    highlight: String? = null,
    onClick: (() -> Unit)? = null,
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // The highlight is joined to the title by one space and coloured from the theme attribute;
    // with a null highlight the text is just the title.
    val annotatedText = buildAnnotatedString {
        append(title)
        if (highlight != null) {
            append(" ")
            withStyle(SpanStyle(color = getThemeColor(R.attr.defaultHighlightColor))) {
                append(highlight)
            }
        }
    }
    val wrappedAnnotatedText = if (onClick != null) {
        buildAnnotatedString {
            append(annotatedText)
            appendInlineContent(id = LEARN_SECTION_ARROW_CONTENT_ID)
        }
    } else {
        annotatedText
    }
    // Measures the title without the arrow, on one line with no wrapping, in the same style both
    // Text calls use, giving its natural full width.
    val titleWidthPx = textMeasurer.measure(
        text = annotatedText,
        style = FendebexTypography.titleExtraLargeNormal,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
    ).size.width
    val inlineContent =
        if (onClick != null) {
            mapOf(
                LEARN_SECTION_ARROW_CONTENT_ID to
                    InlineTextContent(
                        Placeholder(
                            width = with(density) { 36.dp.toSp() },
                            height = with(density) { 24.dp.toSp() },
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                        ),
                    ) {
                        // The Box fills the 36dp placeholder and pushes the 24dp icon to its end,
                        // leaving a 12dp gap after the text.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterEnd,
                        ) {
                            Icon(
                                painter = painterResource(com.fendebex.pulse.R.drawable.ic_learn_arrow_forward),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = color,
                            )
                        }
                    },
            )
        } else {
            emptyMap()
        }
    val clickableModifier =
        if (onClick != null) {
            // Clickable sits before padding in the chain, so the touch target includes the
            // horizontal padding.
            Modifier.clickable(onClick = onClick)
        } else {
            Modifier
        }

    BoxWithConstraints(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .then(clickableModifier)
                .padding(horizontal = learnScreenHorizontalPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The constraints inside BoxWithConstraints come after the padding modifier, so this is
        // the width left for the text itself.
        val availableWidthPx = with(density) { maxWidth.roundToPx() }
        val arrowWidthPx = with(density) { 36.dp.roundToPx() }
        // This only checks that the title alone fits on one line. Example: available 300px and
        // arrow 72px at density 2. A 250px title fits and exceeds 228, so it gets the manual
        // arrow. A 200px title leaves room for the inline arrow. A 320px title fails this check
        // and wraps, with the inline arrow after its last line.
        val fitsWithArrow = onClick != null && titleWidthPx <= availableWidthPx
        // The title fits on one line but leaves no room for the inline arrow,
        // so the arrow is laid out next to the text instead.
        val needsManualArrow =
            onClick != null &&
                fitsWithArrow &&
                titleWidthPx > maxOf(availableWidthPx - arrowWidthPx, 0)

        if (needsManualArrow) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the text take only what the fixed 36dp arrow Box leaves,
                // ellipsizing rather than pushing the arrow out.
                Text(
                    text = annotatedText,
                    color = color,
                    modifier = Modifier.weight(1f),
                    style = FendebexTypography.titleExtraLargeNormal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Box(
                    modifier =
                        Modifier
                            .width(36.dp)
                            .height(48.dp),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Icon(
                        painter = painterResource(com.fendebex.pulse.R.drawable.ic_learn_arrow_forward),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = color,
                    )
                }
            }
        } else {
            // Used for non-clickable headers with an empty inline map, and for clickable titles
            // that either leave room for the arrow or wrap onto several lines.
            Text(
                text = wrappedAnnotatedText,
                color = color,
                modifier = Modifier.fillMaxWidth(),
                style = FendebexTypography.titleExtraLargeNormal,
                inlineContent = inlineContent,
            )
        }
    }
}
