/*
 * Renders a weekly practice streak row in Jetpack Compose. StreakRow shows a loading shimmer, a
 * locked guest row or a signed-in row, based on registration, a debug loading override, the
 * cloud-refresh state and whether any streak data exists. Both content rows stack a title, a
 * subtitle and StreakRowTrack. That track lays seven day labels over a band whose slot geometry (a
 * fixed first slot, then six equal weighted slots) is repeated in pixel math by
 * streakRowTrackCenterX. Inside the band, a Canvas draws daily or weekly connector lines beneath
 * the orbs, StreakDayOrb draws each day's state, and in weekly mode a drawWithContent overlay
 * paints over missed days on top of everything.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.debug.HomeStreakDebugOverride
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import com.fendebex.commons.R as commonsR
import com.fendebex.home.ui.custom.streaks_progress.utils.PracticeStreakHandler
import com.fendebex.home.v4.model.practice.PracticeStreakSnapshot
import com.fendebex.home.v4.model.practice.toPracticeStreakSnapshot
import com.fendebex.home.v4.utils.LocalHomeColors
import kotlin.ranges.coerceIn
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.graphics.graphicsLayer
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import com.fendebex.home.v4.utils.streakCardShape
import android.content.Intent
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.home.v4.utils.findAppCompatActivity
import androidx.compose.ui.tooling.preview.Devices
import com.fendebex.home.v4.debug.StreakRowDebugSamples

/**
 * Vertical gaps shared by the signed-in and guest layouts, so both keep the same title, subtitle
 * and track positions; StreakLabelToCircleGap is StreakRowTrack's default gap between labels and
 * orbs.
 */
internal val StreakTitleToSubtitleGap = 8.dp
internal val StreakHeaderToTrackGap = 20.dp
internal val StreakLabelToCircleGap = 12.dp

/**
 * The icon box is StreakTitleRowHeight tall while the icon inside it is StreakTitleIconHeight,
 * aligned to the top, so the box is 1dp taller than the icon; the title text is pushed down by
 * StreakTitleTextTopPadding.
 */
internal val StreakTitleIconWidth = 14.dp
internal val StreakTitleIconHeight = 24.dp
internal val StreakTitleRowHeight = 25.dp
internal val StreakTitleIconGap = 6.dp
internal val StreakTitleTextTopPadding = 2.dp

/**
 * Applied as end padding to both the label row and the track box in StreakRowTrack, so the two
 * share the same usable width and their slots line up.
 */
internal val StreakTrackEndPadding = 16.dp
/**
 * Fixed width of the Monday slot in the label row, the orb row and the pixel math of
 * streakRowTrackContent; the other six slots split the rest equally, so all three must keep using
 * this one value.
 */
internal val StreakFirstDayWidth = 42.dp
/**
 * Each label sits in a box this wide at the end of its slot; orbs are also drawn at the slot's end
 * with a 26dp diameter, so each label is centred over its orb.
 */
internal val StreakDayContentWidth = 26.dp
/**
 * Diameter of the white disc drawn behind the completed-day image in StreakDayOrb.
 */
internal val StreakCompletedBackingDiameter = 24.dp

// Disable font padding for the streak text styles
private val streakTextNoFontPadding = PlatformTextStyle(includeFontPadding = false)

/**
 * Used by both the signed-in and the guest subtitle.
 */
internal val streakSubtitleStyle = FendebexTypography.body.copy(
  lineHeight = 16.sp,
  platformStyle = streakTextNoFontPadding
)

/**
 * Used for every day label in StreakRowTrack, including the preview that calls the track directly.
 */
internal val streakDayLabelStyle = FendebexTypography.streakDayLabel.copy(
  lineHeight = 13.sp,
  platformStyle = streakTextNoFontPadding
)

/**
 * Chooses between shimmer, guest and signed-in content. A non-null spec overrides registration,
 * cloud-refresh state and the streak source; with spec null the ParseUtils registration, the model
 * and the stored PracticeTrackingStreak.streakUserObject decide.
 */
@Composable
fun StreakRow(
  model: PracticeCalendarRowModel,
  modifier: Modifier = Modifier,
  spec: StreakRowPreviewSpec? = null
) {
  val context = LocalContext.current
  // Created once while this composable stays in the composition; only isRegistered is called on it
  // here.
  val parseUtils = remember { ParseUtils() }
  // Read on every composition, so a later change in registration is picked up on recomposition.
  val isRegistered = parseUtils.isRegistered()
  val resolvedIsRegistered = spec?.isRegistered ?: isRegistered
  // When true, this forces the shimmer regardless of every other input.
  val isStreakLoadingOverride = HomeStreakDebugOverride.isLoadingForced(context)
  // The spec's value wins unless the spec is null or its value is null.
  val isStreakCloudRefreshInProgress = spec?.isCloudRefreshInProgress
    ?: model.isStreakCloudRefreshInProgress
  // With a spec, data exists if the spec carries a streak, or if it opts into the fallback and a
  // stored user streak is present. Without a spec, either the model's streak or the stored user
  // streak counts. The elvis applies only when spec is null, because let returns a non-null
  // Boolean.
  val hasStreakData = spec?.let {
    it.streak != null ||
      (it.preferParseStreakWhenSpecStreakNull && PracticeTrackingStreak.streakUserObject != null)
  } ?: (model.streak != null || PracticeTrackingStreak.streakUserObject != null)
  // The vertical padding goes to the guest and signed-in rows only; the shimmer below gets the
  // caller's modifier with just fillMaxWidth.
  val rowContentModifier = Modifier.padding(vertical = 16.dp)
  val rowModifier = modifier.fillMaxWidth().then(rowContentModifier)

  // Apart from the debug override, the shimmer shows only while a refresh runs for a registered
  // user with no streak data. Example: registered, refresh in progress and a stored user object
  // present gives the signed-in row, not the shimmer.
  if (
    isStreakLoadingOverride ||
    (
      isStreakCloudRefreshInProgress &&
        resolvedIsRegistered &&
        !hasStreakData
      )
  ) {
    StreakRowLoadingShimmer(modifier = modifier.fillMaxWidth())
  } else if (!resolvedIsRegistered) {
    StreakRowGuest(
      modifier = rowModifier,
      context = context
    )
  } else {
    // Always null when spec is null. With a spec, its own streak wins, then the stored user streak
    // if the spec opts in, else null.
    val resolvedStreak = spec?.let {
      when {
        it.streak != null -> it.streak
        it.preferParseStreakWhenSpecStreakNull -> PracticeTrackingStreak.streakUserObject
        else -> null
      }
    }

    // Only real rows, not previews with a spec, fall back to the stored user streak.
    StreakRowSignedIn(
      model = model,
      modifier = rowModifier,
      context = context,
      streak = resolvedStreak,
      fallbackToFirstUser = spec == null,
      todayIndexOverride = spec?.todayIndexOverride
    )
  }
}

/**
 * Streak row for signed-in users: a title with its flame icon, a subtitle, and the
 * weekly streak track. When the model has a see-all action, the whole row is clickable.
 */
@Composable
private fun StreakRowSignedIn(
    model: PracticeCalendarRowModel,
    modifier: Modifier,
    context: Context,
    streak: PracticeTrackingStreak? = null,
    fallbackToFirstUser: Boolean = true,
    todayIndexOverride: Int? = null,
) {
    val colors = LocalHomeColors.current
    // Feeds the handler: the explicit streak if given, otherwise the stored user streak, but only
    // when falling back is allowed.
    val streakUserObject = streak
        ?: if (fallbackToFirstUser) PracticeTrackingStreak.streakUserObject else null
    // Snapshot precedence is the explicit streak converted, then (only when falling back) the
    // model's snapshot, then the stored user streak converted, then a placeholder, so snapshot is
    // never null. Example: a preview spec with no streak and the fallback off gives the
    // placeholder.
    val snapshot = streak?.toPracticeStreakSnapshot()
        ?: (if (fallbackToFirstUser) {
            model.streak ?: streakUserObject?.toPracticeStreakSnapshot()
        } else {
            null
        })
        ?: PracticeStreakSnapshot.placeholder()
    // Rebuilt when context, user object or snapshot changes. It is null when there is no user
    // object, which leaves the title and subtitle empty and the flame inactive.
    val handler = remember(context, streakUserObject, snapshot) {
        streakUserObject?.let { PracticeStreakHandler.shared.getStreakHandler(context, it) }
    }
    val displaySnapshot = remember(snapshot, todayIndexOverride) {
        // An override replaces only todayIndex, clamped to 0..6; for example 9 becomes 6 and -2
        // becomes 0.
        todayIndexOverride?.let { snapshot.copy(todayIndex = it.coerceIn(0, 6)) } ?: snapshot
    }
    // With an override this equals displaySnapshot.todayIndex. Without one it is the snapshot's
    // own value, unclamped, which the label row bounds-checks.
    val todayIndex = remember(todayIndexOverride, displaySnapshot) {
        todayIndexOverride?.coerceIn(0, 6) ?: displaySnapshot.todayIndex
    }
    // Day labels in a fixed Monday-to-Sunday order, independent of the locale.
    val dayLabels = remember(context) {
        arrayOf(
            context.getString(commonsR.string.GENERAL_DAY_MON),
            context.getString(commonsR.string.GENERAL_DAY_TUE),
            context.getString(commonsR.string.GENERAL_DAY_WED),
            context.getString(commonsR.string.GENERAL_DAY_THU),
            context.getString(commonsR.string.GENERAL_DAY_FRI),
            context.getString(commonsR.string.GENERAL_DAY_SAT),
            context.getString(commonsR.string.GENERAL_DAY_SUN),
        )
    }
    // Title and subtitle come from the streak handler; without a handler they are empty.
    val title = handler?.homeTitle.orEmpty()
    val subtitle = handler?.homeSubtitle.orEmpty()
    // Inactive when the handler is null or reports null or false.
    val flameActive = handler?.isFlameActive == true
    // Icon and title use the highlight colour while the flame is active, the text colour otherwise.
    val streakAccent = if (flameActive) colors.trackingHighlightColor else colors.sbTextColor
    // Used for the subtitle text.
    val streakDividerColor = colors.neutral800
    val onSeeAllClick = model.onSeeAllClick
    // Because clickable is chained after the row's vertical padding, the touch area excludes that
    // padding.
    val streakTrackModifier = if (onSeeAllClick != null) {
        modifier.clickable(onClick = onSeeAllClick)
    } else {
        modifier
    }
    Column(
        modifier = streakTrackModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(StreakTitleIconGap),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier
                    .size(width = StreakTitleIconWidth, height = StreakTitleRowHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Icon(
                    painter = painterResource(com.fendebex.home.R.drawable.ic_compose_streak_flame),
                    contentDescription = null,
                    modifier = Modifier.size(width = StreakTitleIconWidth, height = StreakTitleIconHeight),
                    tint = streakAccent,
                )
            }
            Text(
                text = title,
                modifier = Modifier.padding(top = StreakTitleTextTopPadding),
                color = streakAccent,
                style = FendebexTypography.titleMedium.copy(platformStyle = streakTextNoFontPadding),
            )
        }
        Spacer(modifier = Modifier.height(StreakTitleToSubtitleGap))
        Text(
            text = subtitle,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = streakDividerColor,
            style = streakSubtitleStyle,
        )
        Spacer(modifier = Modifier.height(StreakHeaderToTrackGap))
        // Positional flags: hideToday false keeps the light palette, track lines and today
        // highlight; compact true makes practised days show the completed-day image.
        StreakRowTrack(
            displaySnapshot,
            dayLabels,
            todayIndex,
            false,
            true,
            Modifier.fillMaxWidth(),
        )
    }
}

// Faded placeholder streak track, covered by a tinted overlay with a register button.
@Composable
private fun StreakRowGuest(
    modifier: Modifier,
    context: Context
) {
    val colors = LocalHomeColors.current
    // Re-evaluated on each composition, unlike the remembered day labels.
    val signUpLabel = if (ContextUtils.isSmallWidthDevice(context)) {
        context.getString(R.string.HOME_REGISTER_SHORT)
    } else {
        context.getString(R.string.HOME_STREAK_MENU_REGISTER_OPTION)
    }
    val weekdayLabels = remember(context) {
        arrayOf(
            context.getString(R.string.GENERAL_DAY_MON),
            context.getString(R.string.GENERAL_DAY_TUE),
            context.getString(R.string.GENERAL_DAY_WED),
            context.getString(R.string.GENERAL_DAY_THU),
            context.getString(R.string.GENERAL_DAY_FRI),
            context.getString(R.string.GENERAL_DAY_SAT),
            context.getString(R.string.GENERAL_DAY_SUN),
        )
    }
    // Remembered without keys, so the same placeholder is kept while this composable stays
    // composed.
    val placeholderSnapshot = remember { PracticeStreakSnapshot.placeholder() }

    Box(modifier = modifier.fillMaxWidth()) {
        // Everything in this column is drawn at 25% opacity through one graphics layer, beneath
        // the tint and the button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { alpha = 0.25f },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(StreakTitleIconGap),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.size(
                        width = StreakTitleIconWidth,
                        height = StreakTitleRowHeight
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Icon(
                        painter = painterResource(com.fendebex.home.R.drawable.ic_compose_streak_flame),
                        contentDescription = null,
                        modifier = Modifier.size(
                            width = StreakTitleIconWidth,
                            height = StreakTitleIconHeight
                        ),
                        tint = colors.sbTextColor
                    )
                }
                Text(
                    text = context.getString(R.string.HOME_STREAK_MENU_NOUSER_TITLE),
                    modifier = Modifier.padding(top = StreakTitleTextTopPadding),
                    color = colors.sbTextColor,
                    style = FendebexTypography.titleMedium.copy(platformStyle = streakTextNoFontPadding)
                )
            }

            Spacer(Modifier.height(StreakTitleToSubtitleGap))

            Text(
                text = context.getString(R.string.PRACTICE_TRACKING_STREAK_NOT_STARTED_SUBTITLE),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = colors.neutral800,
                style = streakSubtitleStyle
            )

            Spacer(Modifier.height(StreakHeaderToTrackGap))

            // With todayIndex -1 and hideToday true, no label is highlighted and the single-colour
            // dark palette is used. No track lines are drawn, and every orb is a plain inactive
            // dot.
            StreakRowTrack(
                placeholderSnapshot,
                weekdayLabels,
                -1,
                true,
                false,
                Modifier.fillMaxWidth()
            )
        }

        // Declared after the faded column and sized with matchParentSize, so it tints the whole
        // row above it; the button, declared last, sits on top.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(colors.bgHomeStreakLock)
        )

        // The button colours come from resources through ContextCompat on each recomposition, not
        // from LocalHomeColors.
        Button(
            onClick = { openLoginOrRegisterActivity(context) },
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 40.dp),
            shape = RoundedCornerShape(28.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = androidx.compose.ui.graphics.Color(
                    ContextCompat.getColor(
                        context,
                        R.color.trackingHighlightColorDark
                    )
                ),
                contentColor = androidx.compose.ui.graphics.Color(
                    ContextCompat.getColor(
                        context,
                        R.color.SBWhite
                    )
                )
            )
        ) {
            Text(
                text = signUpLabel,
                style = FendebexTypography.bodySemiBold.copy(platformStyle = streakTextNoFontPadding)
            )
        }
    }
}

/**
 * Per-slot track colours. trackBorder is used for connector lines, overlays and plain
 * practised-day fills; trackBackground is the inner fill of rings; activeCircle and inactiveCircle
 * are ring colours for today and later days; inactiveDot is for passed and missed days; activeText
 * and inactiveText are for labels.
 */
private data class StreakTrackColors(
    val trackBorder: Color,
    val trackBackground: Color,
    val inactiveCircle: Color,
    val inactiveText: Color,
    val inactiveDot: Color,
    val activeCircle: Color,
    val activeText: Color
)

/**
 * With isDark true, every slot gets the same neutral600dark colour, so no part of the track stands
 * out. Its only caller passes StreakRowTrack's hideToday, which only the guest row sets to true.
 */
@Composable
private fun rememberStreakTrackColors(isDark: Boolean): StreakTrackColors {
    val context = LocalContext.current
    val homeColors = LocalHomeColors.current
    /**
     * Recomputed only when the context, the home colour set or isDark changes.
     */
    return remember(context, homeColors, isDark) {
        if (isDark) {
            val dark = Color(ContextCompat.getColor(context, R.color.neutral600dark))
            StreakTrackColors(
                trackBorder = dark,
                trackBackground = dark,
                inactiveCircle = dark,
                inactiveText = dark,
                inactiveDot = dark,
                activeCircle = dark,
                activeText = dark
            )
        } else {
            StreakTrackColors(
                trackBorder = homeColors.trackingHighlightColor,
                trackBackground = homeColors.neutral200,
                inactiveCircle = homeColors.neutral600,
                inactiveText = homeColors.sbTextColor,
                inactiveDot = homeColors.neutral600,
                activeCircle = homeColors.neutral800,
                activeText = homeColors.sbTextColor
            )
        }
    }
}

// Weekly streak track: a row of seven day labels above the band drawn inside BoxWithConstraints.
@Composable
private fun StreakRowTrack(
    snapshot: PracticeStreakSnapshot,
    dayLabels: Array<String>,
    todayIndex: Int,
    hideToday: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
    labelToCircleGap: Dp = StreakLabelToCircleGap,
) {
    // hideToday also serves as the dark-palette switch.
    val colors = rememberStreakTrackColors(hideToday)
    val density = LocalDensity.current
    val smallestScreenWidthDp = LocalConfiguration.current.smallestScreenWidthDp
    // 26dp is both the band height and, through streakRowTrackContent, the orb diameter; half of
    // it is the distance from a slot's right edge to its orb centre.
    val trackHeight = 26.dp
    // Ends up as the connector stroke width.
    val innerGap = 2.dp
    // Ends up as StreakDayOrb's strokeWidth, the inset of the inner fill in today and future
    // rings: 3dp when the smallest screen width is at least 600dp, 4dp otherwise.
    val stepGap = if (smallestScreenWidthDp >= 600) 3.dp else 4.dp

    val dayPracticed = snapshot.dayPracticed
    val streakGoal = snapshot.streakGoal
    val weeklyGoalAchieved = snapshot.isWeeklyGoalAchieved
    // Day on which the weekly goal was reached, or the last practiced day if fewer than the goal.
    val goalDay = remember(dayPracticed, streakGoal, weeklyGoalAchieved) {
        if (snapshot.isWeeklyGoalAchieved) {
            val practiced = snapshot.dayPracticed
            // Clamped so goal - 1 indexes at most seven practised days: 0 becomes 1 and 10 becomes
            // 7.
            val goal = snapshot.streakGoal.coerceIn(1, 7)
            // Entries missing from a shorter list count as not practised.
            val practicedDays = (0..6).filter { practiced.getOrElse(it) { false } }
            when {
                practicedDays.size >= goal -> practicedDays[goal - 1]
                practicedDays.isNotEmpty() -> practicedDays.last()
                else -> null
            }
        } else {
            null
        }
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = StreakTrackEndPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Slot widths match the orb row: index 0 is fixed, the rest are weighted equally.
            for (index in 0 until 7) {
                Box(
                    modifier = if (index == 0) Modifier.width(StreakFirstDayWidth) else Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // Bounds-checked because todayIndex may be -1 (guest) or an unclamped snapshot
                    // value.
                    val isToday = !hideToday && todayIndex >= 0 && todayIndex < 7 && index == todayIndex
                    Box(
                        modifier = Modifier.width(StreakDayContentWidth),
                        contentAlignment = Alignment.Center,
                    ) {
                        // An unbounded width without wrapping lets a label wider than 26dp spill
                        // evenly around the centre instead of breaking onto a second line.
                        Text(
                            text = dayLabels[index],
                            modifier = Modifier.wrapContentWidth(unbounded = true),
                            color = if (isToday) colors.activeText else colors.inactiveText,
                            textAlign = TextAlign.Center,
                            softWrap = false,
                            maxLines = 1,
                            style = streakDayLabelStyle,
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(labelToCircleGap))
        // Inside this scope, maxWidth and maxHeight are measured after the end padding, and
        // streakRowTrackContent's pixel math uses them.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight)
                .padding(end = StreakTrackEndPadding),
        ) {
            // Arguments are positional: trackHeight arrives as gap, innerGap as lineWidth, compact
            // as highlight and stepGap as orbSize.
            streakRowTrackContent(
                density,
                hideToday,
                snapshot,
                goalDay,
                colors,
                trackHeight,
                innerGap,
                compact,
                stepGap,
            )
        }
    }
}

/**
 * Orbs take gap as their diameter, so halfGapPx is an orb radius, and streakRowTrackCenterX places
 * each centre that far left of its slot's right edge. Lines, orbs and overlay all share centreX
 * values from that helper.
 */
@Composable
private fun BoxWithConstraintsScope.streakRowTrackContent(
  density: Density,
  noTrack: Boolean,
  snapshot: PracticeStreakSnapshot,
  dayIndex: Int?,
  colors: StreakTrackColors,
  gap: Dp,
  lineWidth: Dp,
  highlight: Boolean,
  orbSize: Dp
) {
  val widthPx = with(density) { maxWidth.toPx() }
  val heightPx = with(density) { maxHeight.toPx() }
  val halfGapPx = with(density) { (gap / 2).toPx() }
  // Lines run along the vertical middle, where the vertically centred orb row puts orb centres.
  val centerY = heightPx / 2f
  val lineWidthPx = with(density) { lineWidth.toPx() }
  // markSizePx reaches the line helpers as dp3 and lengthens each segment's offset from the
  // earlier orb.
  val markSize = 3.dp
  val markSizePx = with(density) { markSize.toPx() }
  val firstDayWidthPx = with(density) { StreakFirstDayWidth.toPx() }
  // The first day has a fixed width; the remaining six days share the rest equally.
  val weekdaySpacingPx = ((widthPx - firstDayWidthPx) / 6f).coerceAtLeast(0f)
  // No overlay for the guest track or in daily mode.
  val lineModifier = if (noTrack || snapshot.isDailyMode) {
    Modifier
  } else {
    // drawContent runs first, so the missed-day overlays paint over both the Canvas lines and the
    // orbs.
    Modifier.drawWithContent {
      drawContent()
      drawWeeklyStreakMissedDayOverlays(
        snapshot,
        centerY,
        halfGapPx,
        lineWidthPx,
        markSizePx,
        dayIndex,
        { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
        widthPx,
        colors.trackBorder
      )
    }
  }
  Box(
    modifier = Modifier
      .fillMaxSize()
      .then(lineModifier),
    contentAlignment = Alignment.TopStart
  ) {
    if (!noTrack) {
      // Declared before the orb Row, so these lines sit underneath the orbs.
      Canvas(modifier = Modifier.matchParentSize()) {
        var firstOrbCenterX = streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, 0)
        // When today is Monday and not yet practised, the previous-week connector stops halfGapPx
        // earlier, at the left edge of Monday's orb rather than its centre.
        if (snapshot.todayIndex == 0 && !snapshot.dayPracticed.getOrElse(0) { false }) {
          firstOrbCenterX -= halfGapPx
        }
        // Previous-week connector in daily mode, from the band's left edge to Monday's orb.
        if (snapshot.isPreviousWeekConnected && snapshot.isDailyMode) {
          val startX = 0f
          val endX = firstOrbCenterX
          drawLine(
            color = colors.trackBorder,
            start = Offset(startX, centerY),
            end = Offset(endX, centerY),
            strokeWidth = lineWidthPx,
            cap = StrokeCap.Round
          )
        }
        if (snapshot.isDailyMode) {
          drawDailyStreakLines(
            snapshot,
            centerY,
            halfGapPx,
            lineWidthPx,
            markSizePx,
            { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
            colors.trackBorder
          )
        } else {
          // Same connector in weekly mode, drawn before the weekly segments.
          if (snapshot.isPreviousWeekConnected) {
            val startX = 0f
            val endX = firstOrbCenterX
            drawLine(
              color = colors.trackBorder,
              start = Offset(startX, centerY),
              end = Offset(endX, centerY),
              strokeWidth = lineWidthPx,
              cap = StrokeCap.Round
            )
          }
          // The goal day passed as dayIndex decides which missed days become gaps.
          drawWeeklyStreakLines(
            snapshot,
            centerY,
            halfGapPx,
            lineWidthPx,
            markSizePx,
            dayIndex,
            { index -> streakRowTrackCenterX(firstDayWidthPx, halfGapPx, weekdaySpacingPx, index) },
            colors.trackBorder
          )
        }
      }
    }
    // Uses the same slot widths as the label row and streakRowTrackCenterX; each orb sits at its
    // slot's right end.
    Row(
      modifier = Modifier.fillMaxSize(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      repeat(7) { i ->
        Box(
          modifier = if (i == 0) {
            Modifier.width(StreakFirstDayWidth)
          } else {
            Modifier.weight(1f)
          },
          contentAlignment = Alignment.CenterEnd
        ) {
          // Positional: noTrack arrives as isPassed, highlight as isCompleted, gap as orbSize and
          // orbSize as strokeWidth.
          StreakDayOrb(
            i,
            snapshot,
            noTrack,
            highlight,
            gap,
            orbSize,
            colors
          )
        }
      }
    }
  }
}

// Connects consecutive practiced days, plus a line from yesterday towards today while the streak is still active.
private fun DrawScope.drawDailyStreakLines(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    centerX: (Int) -> Float,
    color: Color,
) {
    val dayPracticed = state.dayPracticed
    val todayIndex = state.todayIndex

    // Each adjacent practised pair gets a segment from 0.75r + dp3 right of the earlier centre to
    // 0.75r left of the later one. Example with r 13 and dp3 3: centres 100 and 170 give a line
    // from 112.75 to 160.25.
    for (i in 0 until 7) {
        val dot = dayPracticed.getOrElse(i) { false }
        val prev = if (i > 0) dayPracticed.getOrElse(i - 1) { false } else false
        if (dot && prev) {
            val x0 = centerX(i - 1)
            val x1 = centerX(i)
            val start = x0 + 0.75f * r + dp3
            val end = x1 - 0.75f * r
            drawLine(color, Offset(start, cy), Offset(end, cy), strokePx, StrokeCap.Round)
        }
    }

    // getOrElse keeps an out-of-range todayIndex from throwing; such a day counts as not
    // practised.
    val todayDot = dayPracticed.getOrElse(todayIndex) { false }
    // The lead-in towards an unpractised today ends at x1 - r, the edge of today's orb, rather
    // than 0.75r inside it; todayIndex > 0 is required because Monday has no earlier day this
    // week.
    if (state.isPracticeStreakActive && !todayDot && todayIndex > 0) {
        val prev = todayIndex - 1
        if (dayPracticed.getOrElse(prev) { false }) {
            val x0 = centerX(prev)
            val x1 = centerX(todayIndex)
            val start = x0 + 0.75f * r + dp3
            val end = x1 - r
            drawLine(color, Offset(start, cy), Offset(end, cy), strokePx, StrokeCap.Round)
        }
    }
}

// Draws the weekly goal line up to today, leaving gaps around missed days after the goal was reached.
private fun DrawScope.drawWeeklyStreakLines(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    goalCompletionDayIndex: Int?,
    centerX: (Int) -> Float,
    color: Color,
) {
    // Nothing is drawn until the weekly goal is achieved and a goal day is known.
    if (!state.isWeeklyGoalAchieved || goalCompletionDayIndex == null) return

    val dayPracticed = state.dayPracticed
    // Clamped so centerX and the list lookup below use a valid day.
    val todayIndexClamped = state.todayIndex.coerceIn(0, 6)
    // Left edge of Monday's orb; every start point and clamped gap below stays at or right of it.
    val firstCheckpoint = centerX(0) - r
    // The line ends 0.75r past today's centre if today is practised, otherwise at the left edge of
    // today's orb, and never before firstCheckpoint.
    val rightBound = maxOf(
        firstCheckpoint,
        if (dayPracticed.getOrElse(todayIndexClamped) { false }) centerX(todayIndexClamped) + 0.75f * r else centerX(todayIndexClamped) - r
    )
    // Half-width of the gap cut around each blocked day, the same offset the daily lines keep from
    // an orb.
    val strokeRad = 0.75f * r + dp3
    val gapPadding = 0.5f * strokePx
    // With a non-negative gapPadding this equals firstCheckpoint + gapPadding, so the round cap,
    // which reaches half a stroke past the start point, ends at firstCheckpoint.
    val currentWeekLeftBound = firstCheckpoint.coerceAtLeast(firstCheckpoint + gapPadding)
    // Blocked days are those after the goal day, up to and including today, that were not
    // practised; each becomes a gap centred on its orb.
    val blockedRanges = (0..6)
        .filter { day ->
            day > goalCompletionDayIndex && day <= todayIndexClamped && !dayPracticed.getOrElse(day) { false }
        }
        .map { day ->
            val x = centerX(day)
            val gapStart = x - strokeRad
            val gapEnd = x + strokeRad
            gapStart to gapEnd
        }
        .sortedBy { it.first }
    // True when today is Monday and unpractised; with a previous-week link the line then starts at
    // Monday's orb edge instead of its centre.
    val blockedRangesStartingToday = (state.todayIndex == 0 && !dayPracticed.getOrElse(0) { false })
    var cursorX = if (state.isPreviousWeekConnected) {
        if (blockedRangesStartingToday) firstCheckpoint else centerX(0)
    } else {
        currentWeekLeftBound
    }

    // Sweeps left to right: draw from the cursor to each gap start, jump past the gap, stop at the
    // right bound. Example: goal day 1, today 3, day 2 missed, day 3 practised gives one gap
    // around day 2, then a line resuming after it up to 0.75r past day 3's centre.
    for ((gapStartRaw, gapEndRaw) in blockedRanges) {
        val gapStart = gapStartRaw.coerceIn(firstCheckpoint, rightBound)
        val gapEnd = gapEndRaw.coerceIn(firstCheckpoint, rightBound)
        // A gap squeezed to nothing by the clamping is skipped.
        if (gapStart >= gapEnd) continue
        if (cursorX < gapStart) {
            drawLine(color, Offset(cursorX, cy), Offset(gapStart, cy), strokePx, StrokeCap.Round)
        }
        cursorX = maxOf(cursorX, gapEnd)
        if (cursorX >= rightBound) return
    }

    if (cursorX < rightBound) {
        drawLine(color, Offset(cursorX, cy), Offset(rightBound, cy), strokePx, StrokeCap.Round)
    }
}

// Covers the track segment of each missed day before today that lies within the goal completion range.
private fun DrawScope.drawWeeklyStreakMissedDayOverlays(
    state: PracticeStreakSnapshot,
    cy: Float,
    r: Float,
    strokePx: Float,
    dp3: Float,
    goalCompletionDayIndex: Int?,
    centerX: (Int) -> Float,
    trackEndX: Float,
    color: Color,
) {
    if (!state.isWeeklyGoalAchieved || goalCompletionDayIndex == null) return
    val dayPracticed = state.dayPracticed
    val todayIndex = state.todayIndex
    // An out-of-range today draws nothing, since the missed-day test depends on it.
    if (todayIndex !in 0..6) return
    val firstCheckpoint = centerX(0) - r
    val strokeRad = 0.75f * r + dp3
    val baseGap = 0.5f * strokePx
    // Half a stroke inside Monday's orb edge, matching the weekly line's left bound.
    val firstDotGapRight = centerX(0) - r + baseGap
    for (day in 0..6) {
        // Only unpractised days before today and no later than the goal day; misses after the goal
        // day are gaps in drawWeeklyStreakLines instead.
        if (!dayPracticed.getOrElse(day) { false } && day < todayIndex && day <= goalCompletionDayIndex) {
            // On the left, the overlay meets a practised neighbour at the stroke offset, or stops
            // halfway to an unpractised one, so two adjacent overlays meet at their shared
            // midpoint.
            val left = if (day == 0) {
                firstCheckpoint.coerceAtLeast(firstDotGapRight)
            } else {
                val prevDone = dayPracticed.getOrElse(day - 1) { false }
                if (prevDone) centerX(day - 1) + strokeRad
                else (centerX(day - 1) + centerX(day)) / 2f
            }
            // Sunday's overlay runs to the end of the band width.
            val right = if (day == 6) {
                trackEndX
            } else {
                val nextDone = dayPracticed.getOrElse(day + 1) { false }
                if (nextDone) centerX(day + 1) - strokeRad
                else (centerX(day) + centerX(day + 1)) / 2f
            }
            if (left >= right) continue
            drawLine(color, Offset(left, cy), Offset(right, cy), strokePx, StrokeCap.Round)
        }
    }
}

/**
 * Branch order sets priority: passed (guest) dots first, then practised days, then missed past
 * days, then a ring for today and later days. Example: a practised day with isCompleted true shows
 * the completed image on a white 24dp disc.
 */
@Composable
private fun StreakDayOrb(
    dayIndex: Int,
    snapshot: PracticeStreakSnapshot,
    isPassed: Boolean,
    isCompleted: Boolean,
    orbSize: Dp,
    strokeWidth: Dp,
    colors: StreakTrackColors
) {
    // Entries missing from the list count as not practised.
    val day = snapshot.dayPracticed.getOrElse(dayIndex) { false }
    when {
        // Guest tracks pass true here, so every guest orb is the same inactive dot whatever the
        // snapshot holds.
        isPassed -> {
            // Day already marked as passed
            Box(
                Modifier
                    .size(orbSize)
                    .clip(CircleShape)
                    .background(colors.inactiveDot)
            )
        }
        day -> {
            Box(
                Modifier
                    .size(orbSize),
                contentAlignment = Alignment.Center
            ) {
                // The disc is 24dp while the image fills the orb size, so the disc sits centred
                // behind the image.
                if (isCompleted) {
                    Box(
                        Modifier
                            .size(StreakCompletedBackingDiameter)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                    Image(
                        painter = painterResource(com.fendebex.home.R.drawable.ic_compose_streak_completed_day),
                        contentDescription = null,
                        modifier = Modifier.size(orbSize)
                    )
                } else {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(colors.trackBorder)
                    )
                }
            }
        }
        // Past day that wasn't practiced
        dayIndex < snapshot.todayIndex -> {
            // Unpractised days before today; in weekly mode an overlay may paint over these
            // afterwards.
            Box(
                Modifier
                    .size(orbSize)
                    .clip(CircleShape)
                    .background(colors.inactiveDot)
            )
        }
        else -> {
            // Today (and any future placeholder)
            val borderColor = if (dayIndex == snapshot.todayIndex) {
                // Only the day equal to todayIndex gets activeCircle; later days get
                // inactiveCircle.
                colors.activeCircle
            } else {
                colors.inactiveCircle
            }
            Box(
                Modifier.size(orbSize),
                contentAlignment = Alignment.Center
            ) {
                Canvas(
                    Modifier
                        .matchParentSize()
                ) {
                    // Example with a 26dp orb and a 4dp strokeWidth: the ring is stroked at radius
                    // 12dp, covering 11 to 13dp, and the inner fill has radius 9dp, leaving a
                    // clear 2dp band between them.
                    val ringStroke = 2.dp.toPx()
                    val radius = size.minDimension / 2f
                    // Insets the fill; coerceAtLeast keeps the radius at 0 when the inset exceeds
                    // the orb radius.
                    val inset = strokeWidth.toPx()
                    // Outer ring
                    drawCircle(
                        color = borderColor,
                        radius = radius - ringStroke / 2f,
                        style = Stroke(width = ringStroke)
                    )
                    // Inner fill
                    drawCircle(
                        color = colors.trackBackground,
                        radius = (radius - inset).coerceAtLeast(0f)
                    )
                }
            }
        }
    }
}

/** Loading placeholder for the streak row card. */
@Composable
private fun StreakRowLoadingShimmer(modifier: Modifier = Modifier) {
    // Uses streakCardShape with the neutral200 home colour as the skeleton background.
    val c = LocalHomeColors.current
    StreakCardSkeletonShimmer(
        shape = streakCardShape,
        background = c.neutral200,
        modifier = modifier,
    )
}

/** Loading placeholder for the practice calendar row. */
@Composable
fun PracticeCalendarRowLoadingShimmer(
    cardShape: RoundedCornerShape,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The same skeleton as the streak row, with the caller choosing shape and colour.
    StreakCardSkeletonShimmer(cardShape, color, modifier)
}

// Fills the clipped area with the base color and sweeps a highlight band across it as progress goes from 0 to 1.
internal fun Modifier.streakSkeleton(
    base: Color, highlight: Color, progress: State<Float>, shape: Shape,
): Modifier = this
    .clip(shape)
    .drawWithContent {
        // Paints the base over the whole clipped area; drawContent is never called, so the
        // element's own content is not shown.
        drawRect(base)
        // Example: width 100 gives a 65-wide band starting at -65 at progress 0, at 17.5 at 0.5
        // and at 100 at 1, so it enters fully off the left edge and leaves fully off the right.
        val sheenWidth = size.width * 0.65f
        // progress is read inside the draw block, so its changes re-run drawing without
        // recomposing the caller.
        val sheenStart = -sheenWidth + progress.value * (size.width + sheenWidth)
        // The highlight is solid across the middle tenth of the band and fades to transparent at
        // both ends.
        drawRect(
            brush = Brush.linearGradient(
                colorStops = arrayOf(
                    0f to Color.Transparent,
                    0.45f to highlight,
                    0.55f to highlight,
                    1f to Color.Transparent,
                ),
                start = Offset(sheenStart, 0f),
                end = Offset(sheenStart + sheenWidth, 0f),
            ),
        )
    }

/**
 * Starts the user screen from the hosting activity with the slide_in_bottom enter animation and no
 * exit animation.
 */
private fun openLoginOrRegisterActivity(context: Context) {
    // When findAppCompatActivity returns null, nothing happens.
    val hostActivity = context.findAppCompatActivity() ?: return
    // Any exception in the block, such as the class lookup by name failing, is caught and dropped,
    // and the button then does nothing.
    runCatching {
        val intent = Intent(
            hostActivity,
            Class.forName("com.fendebex.pulse.ui.user.UserActivity")
        ).apply {
            action = "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_SETTINGS"
            putExtra("com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT", "practice_tracking")
        }
        // Launched for a result with request code 1, so any result is delivered to the host
        // activity.
        hostActivity.startActivityForResult(
            intent,
            1,
            android.app.ActivityOptions
                .makeCustomAnimation(hostActivity, R.anim.slide_in_bottom, 0)
                .toBundle()
        )
    }
}

/**
 * Only currentStreak and practicedDays are set; every other field takes the constructor's
 * defaults.
 */
private fun getPreviewRowModel(): PracticeCalendarRowModel = PracticeCalendarRowModel(
    currentStreak = 0,
    practicedDays = emptySet(),
)

/**
 * The form the previews below call. The loading flag shows the shimmer, a missing row model the
 * guest row, and otherwise the row itself; the other hooks only stand in the previews.
 */
@Composable
private fun StreakRow(
    rowModel: PracticeCalendarRowModel?,
    isLifetimePlan: Boolean,
    impressionTrackerViewModel: PreviewStreakImpressionTrackerViewModel,
    onDayClick: (Int, Boolean) -> Unit,
    onPrevWeekClick: () -> Unit,
    onNextWeekClick: () -> Unit,
    onResetToToday: () -> Unit,
    onStreakTextClick: () -> Unit,
    onStreakCelebrationClick: () -> Unit,
    isLoading: Boolean = false,
) {
    // isLoading is checked first, so the loading preview shows the shimmer even though its row
    // model is null.
    when {
        isLoading -> StreakRowLoadingShimmer(modifier = Modifier.fillMaxWidth())
        // Guest row regardless of actual registration.
        rowModel == null -> StreakRowGuest(modifier = Modifier.fillMaxWidth(), context = LocalContext.current)
        else -> StreakRow(model = rowModel)
    }
}

/**
 * Impression tracker handed to the previews; nothing is tracked in a preview.
 */
private class PreviewStreakImpressionTrackerViewModel

@Composable
private fun StreakRowPreviewScaffold(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // On wide preview devices the row is at most 720dp wide, with padding inside the dark
    // background.
    Box(
        modifier = modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth()
            .background(Color(0xFF101114))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

// ----------------------------------------------------------------------------
// Previews
// ----------------------------------------------------------------------------

@Preview(name = "Loading", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_Loading() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = null,
            isLifetimePlan = false,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
            isLoading = true,
        )
    }
}

@Preview(name = "Locked (free user)", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_Locked() {
    // rowModel null routes straight to StreakRowGuest, independent of ParseUtils.
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = null,
            isLifetimePlan = false,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily fresh / no streak", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyFresh() {
    StreakRowPreviewScaffold {
        // Goes through the public StreakRow with spec null, so what appears depends on ParseUtils
        // registration, the debug override and the stored user streak in the preview environment.
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily active / streak on today", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyActive() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Daily / prev-week stacked stamps", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_DailyPrevWeek() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / in progress", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyInProgress() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / target achieved", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyAchieved() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(name = "Weekly / line-through future", showBackground = false, widthDp = 393, heightDp = 400)
@Composable
private fun StreakRowPreview_WeeklyLineThroughFuture() {
    StreakRowPreviewScaffold {
        StreakRow(
            rowModel = getPreviewRowModel(),
            isLifetimePlan = true,
            impressionTrackerViewModel = remember { PreviewStreakImpressionTrackerViewModel() },
            onDayClick = { _, _ -> },
            onPrevWeekClick = {},
            onNextWeekClick = {},
            onResetToToday = {},
            onStreakTextClick = {},
            onStreakCelebrationClick = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_WeeklyFriGoalFourSkirtWeekend() {
    // Whatever defaults StreakRowPreviewSpec has decide registration, streak source and today
    // index here.
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec()) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_PureUiState() {
    val context = LocalContext.current
    val dayLabels = remember(context) {
        arrayOf(
            context.getString(R.string.GENERAL_DAY_MON),
            context.getString(R.string.GENERAL_DAY_TUE),
            context.getString(R.string.GENERAL_DAY_WED),
            context.getString(R.string.GENERAL_DAY_THU),
            context.getString(R.string.GENERAL_DAY_FRI),
            context.getString(R.string.GENERAL_DAY_SAT),
            context.getString(R.string.GENERAL_DAY_SUN)
        )
    }
    val snapshot = remember {
        PracticeStreakSnapshot(listOf(true, false, true, false, false, false, false), 3, 7, true, false, true)
    }
    // Calls the track directly with today 3, hideToday false and compact true, bypassing
    // registration, the handler and the title block.
    StreakRowPreviewScaffold { StreakRowTrack(snapshot, dayLabels, 3, false, true) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_PlaceholderState() {
    // With the flag false there is no fallback to the stored user streak; if the spec carries no
    // streak, a signed-in row then has no handler and uses the placeholder snapshot.
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec(preferParseStreakWhenSpecStreakNull = false)) }
}

@Preview(showBackground = true, device = Devices.PIXEL_C)
@Composable
private fun StreakRowPreview_Tablet() {
    // The same spec on a tablet device, exercising the scaffold's width cap and the
    // smallestScreenWidthDp check in StreakRowTrack.
    StreakRowPreviewScaffold { StreakRow(model = getPreviewRowModel(), spec = StreakRowPreviewSpec()) }
}

@Preview(showBackground = true)
@Composable
private fun StreakRowPreview_LightBg() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF2F2F7))
            .padding(16.dp)
    ) {
        StreakRow(
            model = getPreviewRowModel().copy(currentStreak = 4),
            spec = StreakRowPreviewSpec(streak = StreakRowDebugSamples.dailyActiveMidWeek())
        )
    }
}

/**
 * Callers pass the first slot's width as slotLeftX, so the result is a slot's right edge minus
 * nodePaddingPx; index 0 reduces to the same formula. Example: slotLeftX 42, stepPx 53,
 * nodePaddingPx 13 and index 2 give 42 + 106 - 13 = 135.
 */
internal fun streakRowTrackCenterX(slotLeftX: Float, nodePaddingPx: Float, stepPx: Float, index: Int): Float =
    if (index == 0) slotLeftX - nodePaddingPx
    else slotLeftX + index * stepPx - nodePaddingPx
