/*
 * Builds the practice-level details screen: a summary of the user's current level, an explanation
 * of the hour challenge, a vertical ladder of level tiers, and a footer that offers a change of
 * app icon. PracticeLevelDetailsScreen takes the level model and builds the tier list from
 * PracticeLevelCalculator. It then provides the home colors through LocalHomeColors, and every
 * private composable below reads them from there. Each tier row gets its unlock state and its
 * connector flags by comparing model.level with that tier's minLevel and maxLevel. The connector
 * size constants are shared by all rows, so the lines of neighbouring rows meet at the same
 * blended colour.
 */
package com.fendebex.home.v4.compose

import android.graphics.Paint
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelTierModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.rememberHomeColors
import com.fendebex.home.v4.utils.rememberResolvedThemeColor

/**
 * Drops the extra font padding so text sits tight to its bounds; the summary's level-name text and
 * next-level text use it.
 */
private val PracticeLevelTextNoFontPadding = PlatformTextStyle(includeFontPadding = false)
private val PracticeLevelTierBadgeSize = 80.dp
private val PracticeLevelTierRowHeight = 108.dp
/**
 * The gap between the badge edge and the row edge: (108dp - 80dp) / 2 = 14dp, which is the only
 * part of a connector not covered by the badge.
 */
private val PracticeLevelConnectorVisibleHalfHeight =
    (PracticeLevelTierRowHeight - PracticeLevelTierBadgeSize) / 2
/**
 * Longer than the 14dp gap on purpose: a 37dp line reaches under the badge, and the badge hides
 * the rest. The visible share below is 14 / 37 ≈ 0.378, since dividing Dp by Dp gives a plain
 * Float.
 */
private val PracticeLevelConnectorHeight = 37.dp
// Share of the connector line that lies outside the badge, i.e. the visible part.
private val PracticeLevelConnectorVisibleFraction =
    PracticeLevelConnectorVisibleHalfHeight / PracticeLevelConnectorHeight

/**
 * Entry composable for the screen; onClose is wired to the top bar's close button and
 * onChangeAppIconClick to the footer's primary button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PracticeLevelDetailsScreen(
    model: PracticeLevelRowModel,
    profileName: String?,
    onClose: () -> Unit,
    onChangeAppIconClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = rememberHomeColors()
    // Colour the top bar takes once content has scrolled under it.
    val statusBarColor = rememberResolvedThemeColor(R.attr.neutral300)
    val context = LocalContext.current
    // The tier list is rebuilt from the context on every recomposition of this function and drives
    // both the row count and each row's neighbour colours.
    val tiers = PracticeLevelCalculator.buildTierModels(context)
    // A pinned behaviour keeps the bar in place; fed through nestedScroll below, it only tells the
    // bar when to switch to scrolledContainerColor.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())

    // Must wrap all content, because every private composable here reads LocalHomeColors.current
    // and relies on this value.
    CompositionLocalProvider(LocalHomeColors provides colors) {
        Scaffold(
            modifier = modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                FendebexScrollableTopAppBar(
                    title = stringResource(R.string.PRACTICE_LEVEL_TITLE),
                    variant = FendebexTopAppBarVariant.Small,
                    colors = FendebexTopAppBarDefaults.colors(
                        containerColor = colors.neutral200,
                        scrolledContainerColor = statusBarColor,
                        navigationIconColor = colors.sbTextColor,
                        actionColor = colors.neutral800
                    ),
                    scrollBehavior = scrollBehavior,
                    navigationType = FendebexTopAppBarNavigationType.Close,
                    onNavigationClick = onClose
                )
            },
            containerColor = colors.neutral200
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colors.neutral200)
                    .padding(innerPadding)
            ) {
                // First item: the big badge, level name, hours and progress bar.
                item {
                    PracticeLevelSummary(
                        model = model,
                        profileName = profileName
                    )
                }
                item {
                    ChallengeSection()
                }
                // Items are keyed by index so each row can look up its previous and next tier for
                // connector colours.
                items(tiers.size) { index ->
                    val tier = tiers[index]
                    // A tier is unlocked once the level reaches its minLevel; for example, level 3
                    // unlocks a tier with minLevel 3 but not one with minLevel 4.
                    val isUnlocked = model.level >= tier.minLevel
                    // The top line is drawn only for unlocked tiers after the first, linking them
                    // to the tier above.
                    val hasTopConnector = index > 0 && model.level >= tier.minLevel
                    // The bottom line needs the level to be strictly past this tier's maxLevel and
                    // a tier below to exist. The current tier therefore has no line going down,
                    // while every tier already passed does.
                    val hasBottomConnector = index < tiers.lastIndex && model.level > tier.maxLevel
                    // getOrNull returns null at the ends of the list (index - 1 for the first row,
                    // index + 1 for the last), so edge rows get no colour for a missing neighbour.
                    PracticeLevelTierRow(
                        model = tier,
                        isUnlocked = isUnlocked,
                        hasTopConnector = hasTopConnector,
                        hasBottomConnector = hasBottomConnector,
                        topConnectorColor = tiers.getOrNull(index - 1)?.let { Color(it.accentColor) },
                        bottomConnectorColor = tiers.getOrNull(index + 1)?.let { Color(it.accentColor) }
                    )
                }
                item {
                    AppIconFooter(
                        onChangeAppIconClick = onChangeAppIconClick,
                        modifier = Modifier.padding(
                            start = 16.dp,
                            top = 28.dp,
                            end = 16.dp,
                            bottom = 16.dp
                        )
                    )
                    // Adds empty space equal to the navigation bar height after the footer, so the
                    // footer can scroll clear of that bar.
                    Spacer(
                        modifier = Modifier.height(
                            WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                        )
                    )
                }
            }
        }
    }
}

/**
 * Top block of the screen, laid out as a column and centred on the tier's accent colour.
 */
@Composable
private fun PracticeLevelSummary(
    model: PracticeLevelRowModel,
    profileName: String?
) {
    val colors = LocalHomeColors.current
    val levelColor = Color(model.accentColor)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(model.iconResId),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(116.dp)
        )
        // With a null or blank profile name only the level name shows; otherwise the name goes on
        // a second line, e.g. "Level\nAlex".
        Text(
            text = if (profileName.isNullOrBlank()) {
                model.levelName
            } else {
                "${model.levelName}\n$profileName"
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 16.dp, end = 24.dp),
            color = colors.sbTextColor,
            textAlign = TextAlign.Center,
            style = FendebexTypography.titleMedium.copy(
                platformStyle = PracticeLevelTextNoFontPadding
            )
        )
        Text(
            text = model.totalPracticeHours,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 16.dp),
            color = colors.sbTextColor,
            textAlign = TextAlign.Center,
            style = FendebexTypography.headlineMediumMerriweatherBold.copy(
                fontSize = 48.sp
            )
        )
        Text(
            text = model.totalPracticeHoursTitle,
            modifier = Modifier.fillMaxWidth(),
            color = colors.sbTextColor,
            textAlign = TextAlign.Center,
            style = FendebexTypography.bodySmall
        )
        // The progress bar uses the level's accent colour for both the fill and its glow.
        ProgressBar(
            model = model,
            accentColor = levelColor
        )
        Text(
            text = model.nextLevelText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            color = colors.sbTextColor,
            textAlign = TextAlign.Center,
            style = FendebexTypography.bodySmall.copy(
                platformStyle = PracticeLevelTextNoFontPadding
            )
        )
    }
}

/**
 * Three boxes stacked in one 5dp-high container: the full-width track, the filled part on top of
 * it, and a small dot drawn last in the middle.
 */
@Composable
private fun ProgressBar(
    model: PracticeLevelRowModel,
    accentColor: Color
) {
    val colors = LocalHomeColors.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 16.dp, end = 24.dp)
            .height(5.dp)
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(2.5.dp))
                .background(colors.neutral800)
        )
        // The fill width is the clamped progress, so 0.3 fills 30% of the track, and values below
        // 0 or above 1 show as empty or full. The glow modifier comes before clip, so the shadow
        // spreads past the rounded bar instead of being cut off.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth(fraction = model.progress.coerceIn(0f, 1f))
                .height(5.dp)
                .drawPracticeLevelGlow(accentColor, 4.8.dp)
                .clip(RoundedCornerShape(2.5.dp))
                .background(accentColor)
        )
        // The dot is always at the track's centre, whatever the progress, and it is drawn over the
        // fill.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(4.dp)
                .clip(CircleShape)
                .background(colors.neutral100)
        )
    }
}

/**
 * Static text block: a 1dp divider, then the challenge title and its detail text, both from string
 * resources.
 */
@Composable
private fun ChallengeSection() {
    val colors = LocalHomeColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(colors.neutral600)
        )
        Text(
            text = stringResource(R.string.PRACTICE_LEVEL_HOUR_CHALLENGE),
            modifier = Modifier.padding(start = 16.dp, top = 28.dp, end = 16.dp),
            color = colors.sbTextColor,
            style = FendebexTypography.titleLarge
        )
        Text(
            text = stringResource(R.string.PRACTICE_LEVEL_HOUR_CHALLENGE_DETAIL),
            modifier = Modifier.padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 28.dp),
            color = colors.neutral800,
            style = FendebexTypography.body.copy(lineHeight = 17.sp)
        )
    }
}

/**
 * One 108dp row of the tier ladder, with the badge and its connector lines in a fixed-width box on
 * the left and the texts on the right.
 */
@Composable
private fun PracticeLevelTierRow(
    model: PracticeLevelTierModel,
    isUnlocked: Boolean,
    hasTopConnector: Boolean,
    hasBottomConnector: Boolean,
    topConnectorColor: Color?,
    bottomConnectorColor: Color?
) {
    val colors = LocalHomeColors.current
    val tierColor = Color(model.accentColor)
    // Locked tiers fade both badge and texts to 42% opacity. The connector lines are not faded,
    // but they are only drawn for unlocked or passed tiers anyway.
    val contentAlpha = if (isUnlocked) 1f else 0.42f

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PracticeLevelTierRowHeight)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Children draw in declaration order, so both lines go first and the badge covers their
        // inner parts.
        Box(
            modifier = Modifier
                .width(PracticeLevelTierBadgeSize)
                .height(PracticeLevelTierRowHeight),
            contentAlignment = Alignment.Center
        ) {
            // The top line starts at the midpoint colour between the previous tier and this one
            // and turns into this tier's colour over the visible 0 to 0.378 share. The rest of the
            // line is solid and hidden under the badge.
            if (hasTopConnector && topConnectorColor != null) {
                LevelConnectorLine(
                    startColor = lerp(topConnectorColor, tierColor, 0.5f),
                    endColor = tierColor,
                    startFraction = 0f,
                    endFraction = PracticeLevelConnectorVisibleFraction,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .height(PracticeLevelConnectorHeight)
                )
            }
            // Mirror of the top line: solid tier colour until 1 - 0.378 ≈ 0.622, then fading to
            // the midpoint with the next tier. That midpoint equals the next row's top line start
            // colour, so the two rows join without a colour jump.
            if (hasBottomConnector && bottomConnectorColor != null) {
                LevelConnectorLine(
                    startColor = tierColor,
                    endColor = lerp(tierColor, bottomConnectorColor, 0.5f),
                    startFraction = 1f - PracticeLevelConnectorVisibleFraction,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .height(PracticeLevelConnectorHeight)
                )
            }
            Image(
                painter = painterResource(model.iconResId),
                contentDescription = null,
                modifier = Modifier
                    .size(PracticeLevelTierBadgeSize)
                    .alpha(contentAlpha)
            )
        }
        Spacer(modifier = Modifier.width(20.dp))
        Column(
            modifier = Modifier
                .weight(1f)
                .alpha(contentAlpha),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = model.levelName,
                color = colors.sbTextColor,
                style = FendebexTypography.titleMedium
            )
            PracticeLevelTierSubtitle(model = model)
        }
    }
}

/**
 * Shows the tier's hour range, then the musician percentage, a loading shimmer, or nothing.
 */
@Composable
private fun PracticeLevelTierSubtitle(model: PracticeLevelTierModel) {
    val colors = LocalHomeColors.current
    val subtitleStyle = FendebexTypography.bodySmall.copy(lineHeight = 14.sp)

    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = model.practiceHours,
            color = colors.neutral800,
            style = subtitleStyle
        )
        // An available percentage wins over the loading flag; when there is neither, the second
        // line is left out.
        when {
            model.musicianPercentage != null -> {
                Text(
                    text = "(${model.musicianPercentage})",
                    color = colors.neutral800,
                    style = subtitleStyle
                )
            }
            model.isMusicianPercentageLoading -> {
                PracticeLevelPercentageLoadingShimmer(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .width(156.dp)
                        .height(12.dp)
                )
            }
        }
    }
}

/**
 * Placeholder bar whose diagonal highlight band sweeps left to right, restarting every 1400ms.
 */
@Composable
private fun PracticeLevelPercentageLoadingShimmer(modifier: Modifier = Modifier) {
    val colors = LocalHomeColors.current
    // Keyed on the source colours, so the translucent copies are rebuilt only when the theme
    // colours change.
    val base = remember(colors.neutral600) { colors.neutral600.copy(alpha = 0.34f) }
    val highlight = remember(colors.sbTextColor) { colors.sbTextColor.copy(alpha = 0.18f) }
    val transition = rememberInfiniteTransition(label = "practice_level_percentage_shimmer")
    // A linear 0 to 1 value that jumps back to 0 at the end of each cycle, so the band always
    // moves in the same direction.
    val shimmerShift = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1400,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "practice_level_percentage_shimmer_shift"
    )

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(base)
            .drawWithContent {
                // The background goes first, and the highlight is painted over it. Reading
                // shimmerShift.value here, in the draw phase, makes each frame redraw this box
                // without recomposing it.
                drawContent()
                // The band is 45% of the width, and it travels the width plus its own width. For
                // the 156dp bar that is 70.2dp and 226.2dp, so startX goes from -70.2dp (fully off
                // the left) to 156dp (just past the right).
                val shimmerWidth = size.width * 0.45f
                val travel = size.width + shimmerWidth
                val startX = -shimmerWidth + shimmerShift.value * travel
                // The gradient runs diagonally across the band, transparent at both edges with a
                // flat highlight from 45% to 55%. Outside the band the edge colours repeat, so the
                // rest of the rect stays transparent.
                drawRect(
                    brush = Brush.linearGradient(
                        colorStops = arrayOf(
                            0f to Color.Transparent,
                            0.45f to highlight,
                            0.55f to highlight,
                            1f to Color.Transparent
                        ),
                        start = Offset(startX, 0f),
                        end = Offset(startX + shimmerWidth, size.height)
                    )
                )
            }
    )
}

/**
 * A 2dp vertical line whose colour holds startColor up to startFraction, blends to endColor by
 * endFraction, then holds endColor to the bottom.
 */
@Composable
private fun LevelConnectorLine(
    startColor: Color,
    endColor: Color,
    startFraction: Float = 0f,
    endFraction: Float = 1f,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier.width(2.dp)
    ) {
        // Repeated stops at 0 and 1 keep the ends solid; with the defaults of 0 and 1 the whole
        // line is one gradient.
        val brush = Brush.verticalGradient(
            colorStops = arrayOf(
                0.0f to startColor,
                startFraction to startColor,
                endFraction to endColor,
                1.0f to endColor
            )
        )
        // The stroke is as wide as the canvas and centred on it, so the line fills the 2dp width.
        // Round caps add half the stroke width past each end.
        val centerX = size.width / 2f
        drawLine(
            brush = brush,
            start = Offset(centerX, 0f),
            end = Offset(centerX, size.height),
            strokeWidth = size.width,
            cap = StrokeCap.Round
        )
    }
}

/**
 * Card that prompts the user to change the app icon, styled with the home colours and calling
 * onChangeAppIconClick from its button.
 */
@Composable
private fun AppIconFooter(
    onChangeAppIconClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalHomeColors.current
    GeneralInScreenPopup(
        iconRes = R.drawable.ic_icon_change_badge,
        title = stringResource(R.string.PRACTICE_LEVEL_SHOW_YOUR_PROGRESS),
        description = stringResource(R.string.DID_YOU_KNOW_CHANGE_ICON),
        primaryButtonText = stringResource(R.string.CHANGE_APP_ICON_BUTTON_TITLE),
        onPrimaryClick = onChangeAppIconClick,
        iconTint = colors.defaultHighlightColor,
        modifier = modifier,
        backgroundColor = colors.neutral100,
        titleColor = colors.sbTextColor,
        descriptionColor = colors.neutral800
    )
}

/**
 * Draws a soft glow of the given colour and blur radius behind the content, at the node's full
 * size.
 */
@Suppress("DEPRECATION")
private fun Modifier.drawPracticeLevelGlow(color: Color, radius: Dp): Modifier =
    this.then(
        Modifier.drawBehind {
            // The paint's own colour is transparent, so drawing with it leaves only the shadow
            // layer. That shadow has no offset and a blur of radius converted to pixels, in the
            // glow colour.
            val paint = Paint().apply {
                isAntiAlias = true
                this.color = android.graphics.Color.TRANSPARENT
                setShadowLayer(
                    radius.toPx(),
                    0f,
                    0f,
                    color.toArgb()
                )
            }
            // The oval fills the node's bounds. For the 5dp-high progress fill this gives a thin
            // ellipse whose blurred shadow forms the glow around the bar.
            drawContext.canvas.nativeCanvas.drawOval(
                0f,
                0f,
                size.width,
                size.height,
                paint
            )
        }
    )
