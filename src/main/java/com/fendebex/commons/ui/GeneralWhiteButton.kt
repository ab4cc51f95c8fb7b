/*
 * Draws a pill-shaped, clickable Compose button whose content swaps with an upward slide and fade
 * whenever its label or loading flag changes. The content is an optional progress spinner, an
 * optional icon and a one-line label. The label and the loading flag are paired into a single
 * transition state. An effect keyed on that pair waits until the transition has settled on loading
 * content, then calls the optional finish callback. Clicks are off while the button is disabled or
 * loading, and a disabled button is drawn at half alpha.
 */
package com.fendebex.commons.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import kotlinx.coroutines.flow.first

private val GENERAL_WHITE_BUTTON_HEIGHT = 40.dp
private val GENERAL_WHITE_BUTTON_HORIZONTAL_PADDING = 16.dp
private val GENERAL_WHITE_BUTTON_ICON_SIZE = 24.dp
private val GENERAL_WHITE_BUTTON_ICON_SPACING = 8.dp

@Composable
fun GeneralWhiteButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    painter: Painter? = null,
    color: Color = Color.Black,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    onLoadingAnimationFinished: (() -> Unit)? = null,
) {
    // Lets the effect below call the newest callback without restarting when the caller passes a
    // fresh lambda, since the effect is keyed only on the content pair.
    val currentOnLoadingAnimationFinished by rememberUpdatedState(onLoadingAnimationFinished)
    // The Pair compares by value, so a change to either part starts a new transition, e.g.
    // ("Save", false) to ("Save", true) animates while recomposing with the same pair does not.
    val contentState = text to isLoading
    val contentTransition = updateTransition(contentState, label = "White button content")

    // Notifies once the loading content has settled after its transition.
    LaunchedEffect(contentState) {
        // The callback is only ever called for loading states; a new pair cancels this coroutine,
        // so a wait that has not finished never fires for the old pair.
        if (isLoading && currentOnLoadingAnimationFinished != null) {
            // Rereads the transition whenever its snapshot state changes and suspends until it has
            // reached this exact pair and stopped running.
            snapshotFlow {
                contentTransition.currentState == contentState && !contentTransition.isRunning
            }.first { it }
            currentOnLoadingAnimationFinished?.invoke()
        }
    }

    // Clip comes before background and clickable so both the fill and the ripple stay inside the
    // circle shape; padding comes last so the padded edge still takes clicks.
    Row(
        modifier = modifier
            .height(GENERAL_WHITE_BUTTON_HEIGHT)
            .clip(CircleShape)
            .alpha(if (enabled) 1.0f else 0.5f)
            .background(fendebexThemeColor(R.attr.neutral900))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(
                    bounded = true,
                    color = Color.Black.copy(alpha = 0.1f),
                ),
                enabled = enabled && !isLoading,
                onClick = onClick,
            )
            .padding(horizontal = GENERAL_WHITE_BUTTON_HORIZONTAL_PADDING),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each shown state destructures its own pair, so outgoing content keeps its old label and
        // spinner while the new content slides in; using(null) turns off size animation, so the
        // box stays at full width and button height.
        contentTransition.AnimatedContent(
            modifier = Modifier
                .fillMaxWidth()
                .height(GENERAL_WHITE_BUTTON_HEIGHT),
            transitionSpec = {
                (slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Up, tween()) +
                    fadeIn(tween())).togetherWith(
                        slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Up, tween()) +
                            fadeOut(tween()),
                    ).using(null)
            },
            contentAlignment = Alignment.Center,
        ) { (text, isLoading) ->
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 2dp end padding inside the 20dp size shrinks the drawn spinner, and the
                // spacer then adds the same gap used after the icon.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(20.dp)
                            .padding(end = 2.dp),
                        color = fendebexThemeColor(R.attr.neutral100),
                        strokeWidth = 2.dp,
                        trackColor = Color.Transparent,
                    )
                    Spacer(modifier = Modifier.width(GENERAL_WHITE_BUTTON_ICON_SPACING))
                }
                // Only the icon takes the color parameter; the spinner and label always use the
                // theme's neutral100 color.
                if (painter != null) {
                    Icon(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(GENERAL_WHITE_BUTTON_ICON_SIZE),
                        tint = color,
                    )
                    Spacer(modifier = Modifier.width(GENERAL_WHITE_BUTTON_ICON_SPACING))
                }
                // One line with an ellipsis keeps long labels from growing past the fixed button
                // height.
                Text(
                    text = text,
                    color = fendebexThemeColor(R.attr.neutral100),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = FendebexTypography.buttonLabel,
                )
            }
        }
    }
}

@Preview
@Composable
private fun GeneralWhiteButtonDarkPreview() {
    GeneralWhiteButton(
        text = "Continue with Google",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        color = Color.Black,
        isLoading = false,
    )
}

/**
 * No finish callback is passed, so the loading effect returns at once here.
 */
@Preview
@Composable
private fun GeneralWhiteButtonLoadingPreview() {
    GeneralWhiteButton(
        text = "Loading...",
        onClick = {},
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        color = Color.Black,
        isLoading = true,
    )
}
