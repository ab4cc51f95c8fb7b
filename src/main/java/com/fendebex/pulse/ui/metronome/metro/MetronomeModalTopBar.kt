/*
 * Draws a fixed-height top bar for a metronome modal, with a circular close button at the start, a
 * two-dot page indicator in the centre and an optional track pill at the end. Each piece reads its
 * colours from theme attributes through rememberMainNavigationThemeColor and reports taps only
 * through the callbacks passed in. No page state is kept here. The caller owns selectedPage and
 * must pass back the value it receives from onPageSelected, or the active dot never moves.
 */
package com.fendebex.pulse.ui.metronome.metro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.ui.navigation.rememberMainNavigationThemeColor

/**
 * The 64dp height holds the 48dp close touch target and the 38dp page control and track pill, each
 * centred vertically by its alignment.
 */
private val METRONOME_APP_BAR_HEIGHT = 64.dp
private val METRONOME_APP_BAR_START_PADDING = 12.dp
private val METRONOME_APP_BAR_END_PADDING = 16.dp
/**
 * The touch target is larger than the 40dp visible circle, so the clickable area reaches 4dp
 * beyond the drawn circle on each side.
 */
private val METRONOME_APP_BAR_TOUCH_TARGET = 48.dp
private val METRONOME_CLOSE_ICON_CONTAINER_SIZE = 40.dp
private val METRONOME_CLOSE_ICON_SIZE = 24.dp

private val METRONOME_PAGE_CONTROL_HEIGHT = 38.dp
private val METRONOME_PAGE_CONTROL_HORIZONTAL_PADDING = 12.dp
private val METRONOME_PAGE_DOT_SIZE = 8.dp
private val METRONOME_PAGE_DOT_GAP = 8.dp

private val METRONOME_TRACK_PILL_HEIGHT = 38.dp
private val METRONOME_TRACK_PILL_START_PADDING = 7.dp
private val METRONOME_TRACK_PILL_END_PADDING = 10.dp
private val METRONOME_TRACK_CONTENT_GAP = 4.dp
private val METRONOME_TRACK_ICON_SIZE = 24.dp

/**
 * The page at this index is described with the compose section title. Every other bounded index is
 * described with the load title.
 */
private const val METRONOME_CREATE_PAGE = 0
/**
 * Sets both the number of dots drawn and the modulus used when a tap cycles the page.
 */
private const val METRONOME_PAGE_COUNT = 2

/**
 * Each child is aligned on its own inside the Box, so the page control stays centred in the full
 * width whether or not the track pill is present.
 */
@Composable
fun MetronomeModalTopBar(
    selectedPage: Int,
    showTrack: Boolean,
    onClose: () -> Unit,
    onTrack: () -> Unit,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val appBarBackgroundColor =
        rememberMainNavigationThemeColor(R.attr.neutral300)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(METRONOME_APP_BAR_HEIGHT)
            .background(appBarBackgroundColor)
    ) {
        // Start padding is applied outside the 48dp touch target, so the visible circle sits 16dp
        // from the edge: 12dp of padding plus the 4dp margin of the touch target.
        MetronomeCloseAction(
            onClose = onClose,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = METRONOME_APP_BAR_START_PADDING)
        )

        MetronomePageControl(
            selectedPage = selectedPage,
            onPageSelected = onPageSelected,
            modifier = Modifier.align(Alignment.Center)
        )

        // When showTrack is false, the end slot stays empty and onTrack cannot be triggered from
        // this bar.
        if (showTrack) {
            MetronomeTrackAction(
                onTrack = onTrack,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = METRONOME_APP_BAR_END_PADDING)
            )
        }
    }
}

/**
 * The outer 48dp box is the clip and click area, so its ripple fills the larger circle. The inner
 * 40dp box only paints the visible background.
 */
@Composable
private fun MetronomeCloseAction(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val closeText = stringResource(R.string.GENERAL_CLOSE_BUTTON_TITLE)
    val iconContainerColor =
        rememberMainNavigationThemeColor(R.attr.neutral500)
    val iconTint =
        rememberMainNavigationThemeColor(R.attr.neutral800)

    Box(
        modifier = modifier
            .size(METRONOME_APP_BAR_TOUCH_TARGET)
            .clip(CircleShape)
            .clickable(onClick = onClose),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(METRONOME_CLOSE_ICON_CONTAINER_SIZE)
                .background(iconContainerColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The close string is used as the icon's description, so screen readers announce the
            // button by name.
            Icon(
                painter = painterResource(com.fendebex.pulse.R.drawable.ic_metronome_modal_close),
                contentDescription = closeText,
                modifier = Modifier.size(METRONOME_CLOSE_ICON_SIZE),
                tint = iconTint
            )
        }
    }
}

@Composable
private fun MetronomePageControl(
    selectedPage: Int,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val controlBackgroundColor =
        rememberMainNavigationThemeColor(R.attr.neutral500)
    val activeDotColor =
        rememberMainNavigationThemeColor(R.attr.neutral900)
    val inactiveDotColor =
        rememberMainNavigationThemeColor(R.attr.neutral800)
    // Clamping keeps exactly one dot active and the cycling arithmetic in range. For example, 5
    // becomes 1 and -3 becomes 0.
    val boundedSelectedPage = selectedPage.coerceIn(0, METRONOME_PAGE_COUNT - 1)
    // The control is described by the section of the page it currently shows, not by the page a
    // tap leads to.
    val clickDescription = if (boundedSelectedPage == METRONOME_CREATE_PAGE) {
        stringResource(R.string.METRONOME_COMPOSE_SECTION_TITLE)
    } else {
        stringResource(R.string.METRONOME_LOAD_SECTION_TITLE)
    }
    // Remembered so the same source survives recomposition. Passing it together with indication =
    // null removes the visual feedback on tap.
    val interactionSource = remember { MutableInteractionSource() }

    // The whole pill is a single click target. With page 0, a tap sends (0 + 1) % 2 = 1, and with
    // page 1 it sends 0. Only the callback fires here.
    Row(
        modifier = modifier
            .height(METRONOME_PAGE_CONTROL_HEIGHT)
            .clip(CircleShape)
            .background(controlBackgroundColor)
            .semantics { contentDescription = clickDescription }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    // Tapping the control cycles to the next page
                    val nextPage = (boundedSelectedPage + 1) % METRONOME_PAGE_COUNT
                    onPageSelected(nextPage)
                }
            )
            .padding(horizontal = METRONOME_PAGE_CONTROL_HORIZONTAL_PADDING),
        horizontalArrangement = Arrangement.spacedBy(METRONOME_PAGE_DOT_GAP),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Page indices 0 and 1 each get one dot, drawn left to right and spaced 8dp apart by
        // spacedBy.
        repeat(METRONOME_PAGE_COUNT) { page ->
            Box(
                modifier = Modifier
                    .size(METRONOME_PAGE_DOT_SIZE)
                    .clip(CircleShape)
                    .background(
                        if (page == boundedSelectedPage) {
                            activeDotColor
                        } else {
                            inactiveDotColor
                        }
                    )
            )
        }
    }
}

/**
 * Like the page control, the whole pill is clickable with no visual indication, and its icon and
 * label share the neutral800 colour.
 */
@Composable
private fun MetronomeTrackAction(
    onTrack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val trackBackgroundColor =
        rememberMainNavigationThemeColor(R.attr.neutral500)
    val trackContentColor =
        rememberMainNavigationThemeColor(R.attr.neutral800)
    val trackText = stringResource(R.string.TAB_BAR_TRACK)
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = modifier
            .height(METRONOME_TRACK_PILL_HEIGHT)
            .clip(CircleShape)
            .background(trackBackgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onTrack
            )
            .padding(
                start = METRONOME_TRACK_PILL_START_PADDING,
                end = METRONOME_TRACK_PILL_END_PADDING
            ),
        horizontalArrangement = Arrangement.spacedBy(METRONOME_TRACK_CONTENT_GAP),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the Text beside the icon already supplies the label.
        Icon(
            painter = painterResource(com.fendebex.pulse.R.drawable.ic_metronome_modal_track),
            contentDescription = null,
            modifier = Modifier.size(METRONOME_TRACK_ICON_SIZE),
            tint = trackContentColor
        )
        // maxLines = 1 keeps the label on one line inside the 38dp pill. The copy overrides the
        // weight, letter spacing and line height of titleLargeNormal.
        Text(
            text = trackText,
            color = trackContentColor,
            maxLines = 1,
            style = FendebexTypography.titleLargeNormal.copy(
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.sp,
                lineHeight = 16.sp
            )
        )
    }
}
