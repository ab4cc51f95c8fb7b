/*
 * Draws a pulsing placeholder for the streak card while its data is not ready, using theme colors
 * and one shared animation value. It resolves two theme colors into faded base and highlight tints
 * and starts an endless transition that runs from 0 to 1. It then lays out a fixed-height card
 * with a title row, a subtitle bar, a row of seven day labels and a row of seven circles. Every
 * placeholder shape gets the same colors and the same shift state through streakSkeleton, so all
 * the shapes animate in step.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil

/**
 * The caller supplies the card's clip shape and background. The modifier applies to the outer box,
 * before the fixed width and height.
 */
@Composable
internal fun StreakCardSkeletonShimmer(
    shape: RoundedCornerShape,
    background: Color,
    modifier: Modifier = Modifier
) {
    // The theme attributes are read from the current context on every recomposition. The remember
    // calls below only build a new Color when the resolved int changes.
    val context = LocalContext.current
    val neutral600 = ColorsUtil.resolveColorInt(context, R.attr.neutral600)
    val sbTextColor = ColorsUtil.resolveColorInt(context, R.attr.SBTextColor)
    // The base and highlight tints use low alphas (0.28 and 0.22), so the placeholders stay faint
    // on the card background.
    val baseColor = remember(neutral600) { Color(neutral600).copy(alpha = 0.28f) }
    val highlightColor = remember(sbTextColor) { Color(sbTextColor).copy(alpha = 0.22f) }
    // A single transition drives the shimmer for the whole card. Passing its State, and not the
    // float, gives every shape the same live value.
    val transition = rememberInfiniteTransition(label = "practice_calendar_row_shimmer")
    // The value climbs linearly from 0 to 1 in 1400 ms, then jumps back to 0 and climbs again,
    // with no reverse phase.
    val shimmerShift: State<Float> = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1400,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "practice_calendar_row_shimmer_shift"
    )

    // The card has a fixed height of 152dp, so the skeleton keeps its size whatever placeholders
    // it holds. Clipping before background keeps the fill inside the rounded shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(152.dp)
            .clip(shape)
            .background(background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 16.dp)
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(StreakTitleIconGap),
                verticalAlignment = Alignment.Bottom
            ) {
                // The wrapper is as tall as the title row, and its smaller icon box is pinned
                // top-start. The row's Bottom alignment then lines the text bar up with the base
                // of the title row, not with the icon.
                Box(
                    modifier = Modifier.size(
                        width = StreakTitleIconWidth,
                        height = StreakTitleRowHeight
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier
                            .size(
                                width = StreakTitleIconWidth,
                                height = StreakTitleIconHeight
                            )
                            .streakSkeleton(
                                baseColor,
                                highlightColor,
                                shimmerShift,
                                RoundedCornerShape(6.dp)
                            )
                    )
                }

                // This bar stands in for the title text.
                Box(
                    modifier = Modifier
                        .width(118.dp)
                        .height(21.dp)
                        .streakSkeleton(
                            baseColor,
                            highlightColor,
                            shimmerShift,
                            RoundedCornerShape(4.dp)
                        )
                )
            }

            Spacer(modifier = Modifier.height(StreakTitleToSubtitleGap))


                // Padding comes before width here, so the 16dp inset sits outside the 96dp size.
                // Only the inner 96 by 16dp area gets the skeleton fill.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .width(96.dp)
                        .height(16.dp)
                        .streakSkeleton(
                            baseColor,
                            highlightColor,
                            shimmerShift,
                            RoundedCornerShape(4.dp)
                        )
                )

            Spacer(modifier = Modifier.height(StreakHeaderToTrackGap))

            // Each row has seven cells. The first cell has a fixed width, and the other six split
            // what is left after the end padding. For example, 300dp left over would give each
            // weighted cell 50dp.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(13.dp)
                    .padding(end = StreakTrackEndPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                for (index in 0 until 7) {
                    // CenterEnd pushes each day's content to the right edge of its cell.
                    Box(
                        modifier = if (index == 0) Modifier.width(StreakFirstDayWidth) else Modifier.weight(1f),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Box(
                            modifier = Modifier.width(StreakDayContentWidth),
                            contentAlignment = Alignment.Center
                        ) {
                            // The 8dp-tall bars stand in for day labels and are centered in the
                            // 13dp row.
                            Box(
                                modifier = Modifier
                                    .size(width = 22.dp, height = 8.dp)
                                    .streakSkeleton(
                                        baseColor,
                                        highlightColor,
                                        shimmerShift,
                                        RoundedCornerShape(4.dp)
                                    )
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(StreakLabelToCircleGap))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = StreakTrackEndPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // These cells use the same widths and end alignment as the label row, so each
                // circle falls in the same column as its label.
                for (index in 0 until 7) {
                    Box(
                        modifier = if (index == 0) Modifier.width(StreakFirstDayWidth) else Modifier.weight(1f),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // The circles are 26dp, clipped to CircleShape by the skeleton call.
                        Box(
                            modifier = Modifier
                                .size(26.dp)
                                .streakSkeleton(
                                    baseColor,
                                    highlightColor,
                                    shimmerShift,
                                    CircleShape
                                )
                        )
                    }
                }
            }
        }
    }
}
