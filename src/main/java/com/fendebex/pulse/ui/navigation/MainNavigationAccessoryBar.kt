/*
 * Draws a bar of two rounded pills: a metronome pill that stretches to fill the space and a
 * tracking pill sized to its label. The two pill composables only map their UI state to colors,
 * icons and text, then hand everything to the shared AccessoryPill. AccessoryPill draws the
 * background, an optional progress fill, a leading icon, one or two text lines and an optional
 * animated trailing button. The tracking pill's width comes from measuring a zero-filled time
 * template, so it does not jitter as the digits tick. A custom layout step pulls the trailing
 * button toward the text so the visible gap stays fixed.
 */
package com.fendebex.pulse.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography

import java.util.Locale

/**
 * Used for the bar Row, each Surface and each pill's inner Row, so every pill fills the bar's full
 * height.
 */
private val ACCESSORY_PILL_HEIGHT = 48.dp
private val ACCESSORY_HORIZONTAL_PADDING = 16.dp
private val ACCESSORY_PILL_GAP = 8.dp
private val ACCESSORY_CONTENT_GAP = 8.dp
private val ACCESSORY_PILL_CONTENT_PADDING = 12.dp
private val ACCESSORY_LEADING_ICON_SIZE = 24.dp
/**
 * The 30dp trailing icon is centered in a 36dp action box, leaving a 3dp inset on each side; the
 * end padding and fixedGap calculations below rely on that inset.
 */
private val ACCESSORY_TRAILING_ICON_SIZE = 30.dp
private val ACCESSORY_TRAILING_ACTION_SIZE = 36.dp
/**
 * This distance is not set by row spacing; the custom layout in AccessoryPill enforces it.
 */
private val METRONOME_TEXT_TO_PLAYBACK_GAP = 12.dp
private val ACCESSORY_PILL_ELEVATION = 6.dp
private val METRONOME_PILL_START_PADDING = ACCESSORY_PILL_CONTENT_PADDING
/**
 * 12dp - (36dp - 30dp) / 2 = 9dp. Adding the icon's 3dp inset inside its action box puts the
 * icon's end 12dp from the pill edge, matching the start padding.
 */
private val METRONOME_PILL_END_PADDING =
    METRONOME_PILL_START_PADDING - (ACCESSORY_TRAILING_ACTION_SIZE - ACCESSORY_TRAILING_ICON_SIZE) / 2
private val METRONOME_TEXT_GAP = 2.dp
private val TRACKING_PILL_START_PADDING = METRONOME_PILL_START_PADDING
/**
 * The tracking pill has no trailing action, so both sides are equal; trackingPillWidth adds these
 * same values.
 */
private val TRACKING_PILL_END_PADDING = TRACKING_PILL_START_PADDING
/**
 * Used both to draw single-line labels and by rememberTrackingLabelWidth to measure them, so the
 * measured width matches the drawn text; changing only one side would clip the label.
 */
private val ACCESSORY_PILL_TEXT_STYLE = FendebexTypography.titleLargeNormal.copy(
    fontWeight = FontWeight.Medium,
    letterSpacing = 0.sp,
    lineHeight = 19.sp,
    platformStyle = PlatformTextStyle(includeFontPadding = false)
)
/**
 * The title and supporting lines use smaller fixed line heights: 17sp + 2dp gap + 15sp stays well
 * inside the 48dp pill. Turning off font padding keeps each line box at these heights.
 */
private val METRONOME_PILL_TITLE_STYLE = FendebexTypography.bodyMedium.copy(
    fontWeight = FontWeight.Medium,
    letterSpacing = 0.sp,
    lineHeight = 17.sp,
    platformStyle = PlatformTextStyle(includeFontPadding = false)
)
private val METRONOME_PILL_SUPPORTING_STYLE = FendebexTypography.bodySmall.copy(
    letterSpacing = 0.sp,
    lineHeight = 15.sp,
    platformStyle = PlatformTextStyle(includeFontPadding = false)
)

/**
 * Holds no state itself: the caller supplies both pill states and receives the three callbacks.
 */
@Composable
fun MainNavigationAccessoryBar(
    metronomeState: MetronomePillUiState,
    trackingState: TrackingPillUiState,
    onMetronomeClick: () -> Unit,
    onMetronomePlayToggle: () -> Unit,
    onTrackingClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(ACCESSORY_PILL_HEIGHT)
            .padding(horizontal = ACCESSORY_HORIZONTAL_PADDING),
        horizontalArrangement = Arrangement.spacedBy(ACCESSORY_PILL_GAP),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the metronome pill all the width left after the tracking pill's fixed
        // width, the 16dp side paddings and the 8dp gap.
        MetronomeAccessoryPill(
            state = metronomeState,
            onClick = onMetronomeClick,
            onPlayToggle = onMetronomePlayToggle,
            modifier = Modifier.weight(1f)
        )
        // No weight here: the pill sets its own width from its label.
        TrackingAccessoryPill(
            state = trackingState,
            onClick = onTrackingClick
        )
    }
}

@Composable
private fun MetronomeAccessoryPill(
    state: MetronomePillUiState,
    onClick: () -> Unit,
    onPlayToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    val neutral800 = rememberMainNavigationThemeColor(attributeResId = R.attr.neutral800)
    val neutral900 = rememberMainNavigationThemeColor(attributeResId = R.attr.neutral900)
    val progressColor = rememberMainNavigationThemeColor(attributeResId = R.attr.defaultHighlightColor)
    val stateColor = colorResource(R.color.ableton_yellow)
    // A null title falls back to the metronome string. The content switches to the darker
    // neutral900 once playback is running or has elapsed time.
    AccessoryPill(
        title = state.title ?: stringResource(R.string.TAB_BAR_METRONOME),
        iconRes = com.fendebex.pulse.R.drawable.ic_accessory_metronome,
        contentColor = if (state.isPlaying || state.hasElapsedPlayback) {
            neutral900
        } else {
            neutral800
        },
        progress = state.progress,
        progressColor = progressColor,
        onClick = onClick,
        modifier = modifier,
        trailingIconRes = if (state.isPlaying && !state.isPreroll) {
            // The pause icon shows only while playing outside preroll. During preroll the play
            // icon stays, tinted with the state color chosen below.
            com.fendebex.pulse.R.drawable.ic_accessory_pause
        } else {
            com.fendebex.pulse.R.drawable.ic_accessory_play
        },
        startPadding = METRONOME_PILL_START_PADDING,
        endPadding = METRONOME_PILL_END_PADDING,
        supportingText = state.supportingText,
        trailingColor = when {
            state.isPreroll -> stateColor
            state.isPlaying -> neutral900
            else -> neutral800
        },
        onTrailingClick = onPlayToggle
    )
}

@Composable
private fun TrackingAccessoryPill(
    state: TrackingPillUiState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val neutral800 = rememberMainNavigationThemeColor(attributeResId = R.attr.neutral800)
    val neutral900 = rememberMainNavigationThemeColor(attributeResId = R.attr.neutral900)
    val progressColor = rememberMainNavigationThemeColor(attributeResId = R.attr.trackingHighlightColor)
    val warningColor = rememberMainNavigationThemeColor(attributeResId = R.attr.rareRed500)
    // Both statuses share the warning icon, white content and the warning progress color.
    val isWarning = state.status == TrackingPillStatus.FORGOTTEN ||
        state.status == TrackingPillStatus.LIMIT_REACHED
    // Every other status shows the elapsed time, formatted as m:ss or h:mm:ss.
    val label = when (state.status) {
        TrackingPillStatus.INACTIVE -> stringResource(R.string.TAB_BAR_TRACK)
        TrackingPillStatus.PAUSED -> stringResource(R.string.PRACTICE_TRACKING_ACTIVITY_PAUSED)
        else -> formatTrackingPillDuration(state.elapsedDurationMillis)
    }
    // This single width drives both the label's fixed Text width and the pill's total width.
    val labelWidth = rememberTrackingLabelWidth(label)
    AccessoryPill(
        title = label,
        iconRes = when {
            // The first match wins. PAUSED and any status not listed fall through to the hourglass
            // icon.
            state.status == TrackingPillStatus.INACTIVE -> com.fendebex.pulse.R.drawable.ic_accessory_add
            isWarning -> com.fendebex.pulse.R.drawable.ic_accessory_warning
            state.status == TrackingPillStatus.GOAL_REACHED -> com.fendebex.pulse.R.drawable.ic_accessory_check
            else -> com.fendebex.pulse.R.drawable.ic_accessory_hourglass
        },
        contentColor = when {
            isWarning -> Color.White
            state.status == TrackingPillStatus.INACTIVE -> neutral800
            else -> neutral900
        },
        progress = state.progress,
        progressColor = if (isWarning) warningColor else progressColor,
        onClick = onClick,
        modifier = modifier.width(trackingPillWidth(labelWidth)),
        labelWidth = labelWidth,
        startPadding = TRACKING_PILL_START_PADDING,
        endPadding = TRACKING_PILL_END_PADDING
    )
}

/**
 * Draws one pill. A trailing action appears only when trailingIconRes is non-null, and it is
 * clickable only when onTrailingClick is also set. trailingColor defaults to contentColor.
 */
@Composable
private fun AccessoryPill(
    title: String,
    iconRes: Int,
    contentColor: Color,
    progress: Float?,
    progressColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingIconRes: Int? = null,
    labelWidth: Dp? = null,
    startPadding: Dp = ACCESSORY_PILL_CONTENT_PADDING,
    endPadding: Dp = ACCESSORY_PILL_CONTENT_PADDING,
    supportingText: String? = null,
    trailingColor: Color = contentColor,
    onTrailingClick: (() -> Unit)? = null
) {
    // Clipping before clickable keeps the ripple and the touch area inside the circular shape.
    Surface(
        modifier = modifier
            .height(ACCESSORY_PILL_HEIGHT)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = rememberMainNavigationThemeColor(attributeResId = R.attr.neutral300),
        shadowElevation = ACCESSORY_PILL_ELEVATION
    ) {
        Box {
            // A null progress draws no fill. Otherwise the fill is drawn before the Row so the
            // content sits on top. The value is clamped to 0..1, so 0.25 on a 200px pill gives a
            // 50px rect from the canvas origin. The Surface's circle clip rounds its ends.
            progress?.let {
                Canvas(modifier = Modifier.matchParentSize()) {
                    drawRect(
                        color = progressColor,
                        size = Size(width = size.width * it.coerceIn(0f, 1f), height = size.height)
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ACCESSORY_PILL_HEIGHT)
                    .padding(start = startPadding, end = endPadding),
                horizontalArrangement = Arrangement.spacedBy(ACCESSORY_CONTENT_GAP),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(ACCESSORY_LEADING_ICON_SIZE),
                    tint = contentColor
                )
                // The presence of supporting text chooses between the one-line and the two-line
                // layouts.
                if (supportingText == null) {
                    Text(
                        text = title,
                        modifier = when {
                            // The tracking pill gets a fixed width. A pill with a trailing action
                            // takes weight 1, so the text gives up space and clips before the
                            // action. Otherwise the text wraps its content.
                            labelWidth != null -> Modifier.width(labelWidth)
                            trailingIconRes != null -> Modifier.weight(1f)
                            else -> Modifier
                        },
                        color = contentColor,
                        style = ACCESSORY_PILL_TEXT_STYLE,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Clip
                    )
                } else {
                    // Weight 1 lets both lines ellipsize instead of pushing the trailing action
                    // out of the pill.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(METRONOME_TEXT_GAP)
                    ) {
                        Text(
                            text = title,
                            color = contentColor,
                            style = METRONOME_PILL_TITLE_STYLE,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = supportingText,
                            color = contentColor,
                            style = METRONOME_PILL_SUPPORTING_STYLE,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                trailingIconRes?.let { iconResId ->
                    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                    // Icon-specific horizontal offset of the trailing action.
                    val iconOrigin = when (iconResId) {
                        // Play uses a different offset in right-to-left layouts; pause uses one
                        // value in both directions; any other icon uses 0dp.
                        com.fendebex.pulse.R.drawable.ic_accessory_play -> if (isRtl) 6.25.dp else 10.dp
                        com.fendebex.pulse.R.drawable.ic_accessory_pause -> 7.5.dp
                        else -> 0.dp
                    }
                    // Play in left-to-right: 8 + 3 + 10 - 12 = 9dp. Pause: 6.5dp. Play in
                    // right-to-left: 5.25dp. Any other icon: -1dp, which widens the reported slot
                    // to 37dp instead of narrowing it.
                    val fixedGap = ACCESSORY_CONTENT_GAP +
                        (ACCESSORY_TRAILING_ACTION_SIZE - ACCESSORY_TRAILING_ICON_SIZE) / 2 +
                        iconOrigin - METRONOME_TEXT_TO_PLAYBACK_GAP
                    Box(
                        modifier = Modifier
                            .layout { measurable, _ ->
                                // Report a narrower width than the measured action so the gap
                                // before the trailing icon equals METRONOME_TEXT_TO_PLAYBACK_GAP.
                                val fixedActionSize = ACCESSORY_TRAILING_ACTION_SIZE.roundToPx()
                                // The Row's incoming constraints are ignored, so the action box is
                                // always exactly 36dp square.
                                val placeable = measurable.measure(
                                    Constraints.fixed(fixedActionSize, fixedActionSize)
                                )
                                // This is the width the Row reserves after its 8dp gap. For play
                                // in left-to-right it is 36 - 9 = 27dp.
                                val trailingCluster = fixedActionSize - fixedGap.roundToPx()
                                layout(width = trailingCluster, height = fixedActionSize) {
                                    // Shifting by -fixedGap makes the box overhang toward the
                                    // text, and its clickable area overhangs with it. For play:
                                    // text end + 8dp gap - 9dp overhang + 3dp inset + 10dp offset
                                    // = 12dp. The box's end always equals the slot's end, so the
                                    // end-padding math still holds. placeRelative mirrors the
                                    // shift in right-to-left layouts.
                                    placeable.placeRelative(trailingCluster - fixedActionSize, 0)
                                }
                            }
                            .size(ACCESSORY_TRAILING_ACTION_SIZE)
                            .clip(CircleShape)
                            .then(
                                onTrailingClick?.let { Modifier.clickable(onClick = it) }
                                    ?: Modifier
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Keyed on the drawable id, so only a change between icons animates. The
                        // incoming icon fades in over 90ms while scaling up from 0.82 over 120ms.
                        // The outgoing icon fades out over 70ms while shrinking to 0.82 over 90ms,
                        // and both run together.
                        AnimatedContent(
                            targetState = iconResId,
                            transitionSpec = {
                                (fadeIn(animationSpec = tween(90)) +
                                    scaleIn(
                                        animationSpec = tween(120),
                                        initialScale = 0.82f
                                    )).togetherWith(
                                    fadeOut(animationSpec = tween(70)) +
                                        scaleOut(
                                            animationSpec = tween(90),
                                            targetScale = 0.82f
                                        )
                                )
                            },
                            label = "Metronome playback icon"
                        ) { animatedIconRes ->
                            Icon(
                                painter = painterResource(animatedIconRes),
                                contentDescription = null,
                                modifier = Modifier.size(ACCESSORY_TRAILING_ICON_SIZE),
                                tint = trailingColor
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a width that depends only on the shape of the label, not its digits, so the tracking
 * pill keeps a steady width while the time counts.
 */
@Composable
private fun rememberTrackingLabelWidth(label: String): Dp {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val widestValue =
        if (label == stringResource(R.string.PRACTICE_TRACKING_ACTIVITY_PAUSED)) {
            label
        } else if (label.contains(':')) {
            when {
                // "5:07" maps to "0:00", "12:34" to "00:00", "1:02:03" to "0:00:00", and
                // "12:00:00" to "00:00:00". The template only changes when a digit is added.
                label.count { it == ':' } == 1 && label.substringBefore(':').length == 1 -> "0:00"
                label.count { it == ':' } == 1 -> "00:00"
                label.substringBefore(':').length <= 1 -> "0:00:00"
                else -> "00:00:00"
            }
        } else {
            // Labels without a colon, such as the inactive text, are measured as they are.
            label
        }
    // Measures with the same style the Text uses and converts pixels to dp at the current density.
    return with(density) {
        textMeasurer.measure(text = widestValue, style = ACCESSORY_PILL_TEXT_STYLE).size.width.toDp()
    }
}

/**
 * 12 + 24 + 8 + labelWidth + 12 = labelWidth + 56dp. This exactly sums the inner Row's parts:
 * padding, leading icon, one spacedBy gap, label and padding. That holds only because the tracking
 * pill has no trailing action or supporting text.
 */
private fun trackingPillWidth(labelWidth: Dp): Dp =
    TRACKING_PILL_START_PADDING + ACCESSORY_LEADING_ICON_SIZE +
        ACCESSORY_CONTENT_GAP + labelWidth + TRACKING_PILL_END_PADDING

private fun formatTrackingPillDuration(durationMillis: Long): String {
    // Negative durations clamp to zero. Integer division drops leftover milliseconds, so 59_999ms
    // becomes 59s.
    val totalSeconds = durationMillis.coerceAtLeast(0L) / MILLIS_PER_SECOND
    val hours = totalSeconds / SECONDS_PER_HOUR
    val minutes = (totalSeconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
    val seconds = totalSeconds % SECONDS_PER_MINUTE
    // 3_725_000ms is 3725s, which gives "1:02:05"; 65_000ms gives "1:05". Hours and minutes are
    // not zero-padded. Locale.ROOT keeps ASCII digits and ':', so the colon checks in
    // rememberTrackingLabelWidth apply.
    return if (hours > 0) {
        String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
    }
}

/**
 * Unit factors for formatTrackingPillDuration.
 */
private const val MILLIS_PER_SECOND = 1000L
private const val SECONDS_PER_MINUTE = 60L
private const val SECONDS_PER_HOUR = 3600L
