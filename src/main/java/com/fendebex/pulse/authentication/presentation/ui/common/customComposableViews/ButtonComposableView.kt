/*
 * Draws a pill-shaped, full-width button 40dp tall. Its background is either a flat accent color
 * or a gradient, and its label row can show a spinner and an icon. When the text or loading state
 * changes, the row slides up and cross-fades. A separate overlay can sweep a soft white diagonal
 * streak across the button. One infinite transition moves a progress value from -1 to 1, and the
 * overlay's draw block reads that value to move the streak's gradient endpoints each frame.
 */
package com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R as commonsR
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.R
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * shimmerEnabled only picks the gradient background and showShimmer only adds the moving streak,
 * so the two flags work independently. cornerRadius is in dp and is used for every clip and shape,
 * so the button, its background and the overlay all round the same way.
 */
@Composable
fun RoundedMaterialButton(
    modifier: Modifier = Modifier,
    text: String,
    painter: Painter? = null,
    onClick: () -> Unit,
    accentColor: Color = Color.White,
    iconTint: Color = Color.Black,
    textColor: Color = Color.Black,
    isLoading: Boolean = false,
    progressColor: Color = Color.Black,
    progressTrackColor: Color = Color.Transparent,
    shimmerEnabled: Boolean = false,
    shimmerColors: List<Color> = listOf(Color(0xFF8440F8), Color(0xFFBA74FC)),
    showShimmer: Boolean = false,
    textStyle: TextStyle = FendebexTypography.buttonLabel,
    shimmerAngle: Float = 45f,
    shimmerAlpha: Float = 0.06f,
    cornerRadius: Int = 50,
    horizontalShimmer: Boolean = false
) {

    // Each cycle waits 5000ms, then moves linearly from -1 to 1 over 1500ms, then restarts at -1.
    // At both ends the streak's bright center lies beyond the box, so during the wait nothing
    // shows.
    val transition = rememberInfiniteTransition(label = "shimmer")
    val shimmerProgress by transition.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, delayMillis = 5000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "shimmerAnim"
    )


    // The flat case still builds a two-stop gradient of the same color, so a single Brush value
    // can feed the background modifier in every case.
    val brushColors = if (shimmerEnabled) {
        if (horizontalShimmer) {
            Brush.horizontalGradient(colors = shimmerColors)
        } else {
            Brush.linearGradient(colors = shimmerColors)
        }
    } else {
        Brush.linearGradient(colors = listOf(accentColor, accentColor))
    }

    // shimmerAngle is in degrees and y grows downward. So 45 gives a direction of about (0.707,
    // 0.707), pointing toward the bottom-right, and 90 would sweep straight down.
    val angleRad = Math.toRadians(shimmerAngle.toDouble()).toFloat()
    val dirX = cos(angleRad)
    val dirY = sin(angleRad)


    // Clipping the outer box keeps the streak overlay, which is a sibling of the Button, inside
    // the same rounded outline.
    val imageBoxModifier = modifier
        .fillMaxWidth()
        .height(40.dp)
        .clip(RoundedCornerShape(cornerRadius.dp))

    Box(modifier = imageBoxModifier) {
        // The container color is transparent so the brush background drawn by the modifier is what
        // shows through.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(cornerRadius.dp))
                .background(
                    brush = brushColors,
                    shape = RoundedCornerShape(cornerRadius.dp)
                ),
            shape = RoundedCornerShape(cornerRadius.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            contentPadding = PaddingValues(0.dp) // for controlling inner padding manually
        ) {
            // The target is the text and loading flag together, so changing either one animates.
            // using(null) turns off the size transform, so the content swaps without animating
            // size. The destructured isLoading shadows the parameter, so outgoing content keeps
            // the state it was built with.
            AnimatedContent(
                targetState = text to isLoading,
                transitionSpec = {
                    (slideIntoContainer(
                        AnimatedContentTransitionScope.SlideDirection.Up,
                        tween()
                    ) + fadeIn(tween()))
                        .togetherWith(slideOutOfContainer(
                            AnimatedContentTransitionScope.SlideDirection.Up,
                            tween()
                        ) + fadeOut(tween()))
                        .using(null)
                },
                modifier = Modifier.fillMaxSize(),
                label = "Rounded button content",
                contentAlignment = Alignment.Center
            ) { (currentText, isLoading) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spinner is added in front of the label rather than replacing it, so the
                    // text stays readable while loading.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(end = 9.dp).size(20.dp),
                            color = progressColor,
                            strokeWidth = 2.dp,
                            trackColor = progressTrackColor
                        )
                    }

                    // The 8dp gap is added only when an icon is present, so text without an icon
                    // stays centered.
                    painter?.let {
                        Icon(
                            painter = it,
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            tint = iconTint
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // textColor overrides whatever color textStyle carries, both directly and
                    // through the copied style.
                    Text(
                        text = currentText,
                        modifier = Modifier
                            .align(Alignment.CenterVertically),
                        color = textColor,
                        style = textStyle.copy(color = textColor)
                    )
                }
            }
        }

        // This box is declared after the Button, so it draws on top of it and covers the whole
        // clipped area.
        if (showShimmer) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(cornerRadius.dp))
                    .drawWithCache {
                        // The gradient line is 2·diag long and its center moves by t, from -2·diag
                        // to 2·diag. For a 300×40 box, diag ≈ 302.7, and progress 0.25 puts the
                        // center about 151 pixels along the direction from the top-left corner.
                        val diag = hypot(size.width, size.height)
                        val travel = diag * 2f
                        val t = shimmerProgress * travel


                        val offsetX = dirX * t
                        val offsetY = dirY * t

                        // Both endpoints sit diag away from the moving center dir·t, so gradient
                        // stop 0.5 always falls exactly at that center.
                        val start = Offset(-dirX * diag + offsetX, -dirY * diag + offsetY)
                        val end = Offset(dirX * diag + offsetX, dirY * diag + offsetY)
                        // shimmerAlpha sets the band's width as a fraction of the gradient line,
                        // not its opacity; the peak opacity is fixed at 0.65. With the default
                        // 0.06, half = 0.03 and the feather is 0.036, giving stops at 0.464, 0.47,
                        // 0.5, 0.53 and 0.536. That is a bright band about 36px wide on a 300px
                        // diagonal.
                        val alpha = shimmerAlpha.coerceIn(0.01f, 0.25f)


                        val half = alpha / 2f
                        val wFeather = half * 1.2f
                        // Because alpha is capped at 0.25, the feather stops stay within 0.35 to
                        // 0.65, so the coerceIn calls never change them.
                        val stops = arrayOf(
                            0f to Color.Transparent,
                            (0.5f - wFeather).coerceIn(0f, 1f) to Color.Transparent,
                            (0.5f - half).coerceIn(0f, 1f) to Color.White.copy(alpha = 0.3f),
                            0.5f to Color.White.copy(alpha = 0.65f),
                            (0.5f + half).coerceIn(0f, 1f) to Color.White.copy(alpha = 0.3f),
                            (0.5f + wFeather).coerceIn(0f, 1f) to Color.Transparent,
                            1f to Color.Transparent
                        )
                        val streakBrush = Brush.linearGradient(
                            colorStops = stops,
                            start = start,
                            end = end
                        )

                        // Reading the animated value inside the cache block rebuilds the brush as
                        // it changes, and the draw step only fills the box with the cached brush.
                        onDrawBehind {
                            drawRect(streakBrush)
                        }
                    }
            )
        }
    }
}

//region PreviewFunction
@Preview
@Composable
fun RoundedMaterialButtonPreview_Normal() {
    // Shows the default state: a flat white background with black text and no icon.
    RoundedMaterialButton(
        text = "Click me",
        onClick = { },
        accentColor = Color.White,
        iconTint = Color.Black,
        textColor = Color.Black,
        isLoading = false,
        progressColor = Color.Black
    )
}

@Preview()
@Composable
fun RoundedMaterialButtonPreview_LoadingWithIcon() {
    // Shows the spinner, the icon and the text all at once, with a visible blue track so the
    // progress ring can be seen.
    val googleSvg =
        painterResource(id = R.drawable.ic_google_sign_in)
    RoundedMaterialButton(
        text = "Continue with google...",
        painter = googleSvg,
        onClick = { },
        accentColor = Color.White,
        iconTint = Color.Black,
        textColor = Color.Black,
        isLoading = true,
        progressColor = Color.Black,
        progressTrackColor = Color.Blue
    )
}

@Preview()
@Composable
fun RoundedMatrialButtonPreview_Paywall() {
    // No accentColor is passed here, so the background comes from the default purple
    // shimmerColors, and the streak overlay is turned on.
    RoundedMaterialButton(
        text = stringResource(commonsR.string.GENERAL_ACTION_CONTINUE),
        onClick = { },
        iconTint = getThemeColor(attr = commonsR.attr.neutral100),
        textColor = Color.White,
        isLoading = false,
        shimmerEnabled = true,
        showShimmer = true,
    )
}
//endregion
