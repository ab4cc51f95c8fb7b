/*
 * Draws a panel pinned to the bottom of the screen, with full-width action buttons and an optional
 * line of supporting text, padded above the navigation bar. The public composable returns early
 * when there is nothing to show. Otherwise it stacks an optional gradient strip over a colored
 * column whose children are separated by a uniform spacing. Each button maps its style to one of
 * three button composables and can carry an animated diagonal glare on top. Theme colors are
 * resolved from attributes through the current context, which the previews replace with a themed
 * wrapper.
 */
package com.fendebex.commons.ui

import android.view.ContextThemeWrapper
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.ranges.coerceIn

@Composable
internal fun FendebexBottomActionCollection(
	buttons: List<FendebexBottomActionButton> = emptyList(),
	modifier: Modifier = Modifier,
	supportingText: String? = null,
	onSupportingTextClick: (() -> Unit)? = null,
	backgroundColor: Color = bottomActionThemeColor(R.attr.neutral200),
	supportingTextColor: Color = bottomActionThemeColor(R.attr.neutral800),
	horizontalPadding: Dp = dimensionResource(R.dimen.spacing_16dp),
	bottomPadding: Dp? = null,
	spacing: Dp = BottomActionSpacing,
	shadowHeight: Dp = BottomActionShadowHeight,
	showShadow: Boolean = true,
) {
	// Nothing is drawn when there are no buttons and the text is null, empty or whitespace only.
	// Blank text shown alongside buttons is also skipped further down.
	if (buttons.isEmpty() && supportingText.isNullOrBlank()) return

	// Without an explicit bottomPadding, the navigation bar inset is converted from pixels to dp
	// and spacing is added. For example, a 48dp bar with the default 16dp spacing gives 64dp. An
	// explicit value replaces both parts.
	val calculatedBottomPadding = bottomPadding ?: with(LocalDensity.current) {
		val navigationBarBottom = WindowInsets.navigationBars.getBottom(this).toDp()

		navigationBarBottom + spacing
	}

	Column(
		modifier = modifier
			.snackbarBottomControl()
			.fillMaxWidth()
			.fendebexHorizontalSafeAreaPadding()
			// Intercepts touches so they don't reach the content underneath.
			.pointerInput(Unit) {
				// Waits for pointer events without reading them, and loops until the pointer input
				// coroutine is cancelled.
				awaitPointerEventScope {
					while (true) {
						awaitPointerEvent()
					}
				}
			},
	) {
		if (showShadow) {
			// The strip fades from transparent into the panel's own backgroundColor, so the
			// panel's top edge blends into the content above. Its height adds to the total height
			// of the panel.
			BottomActionShadow(
				color = backgroundColor,
				height = shadowHeight,
			)
		}
		// Top padding is zero, so the first child sits directly under the strip. spacedBy puts
		// spacing only between children, never before the first child or after the last.
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.background(backgroundColor)
				.padding(
					start = horizontalPadding,
					top = 0.dp,
					end = horizontalPadding,
					bottom = calculatedBottomPadding,
				),
			verticalArrangement = Arrangement.spacedBy(spacing),
		) {
			// Buttons are laid out in list order, and each one gets the fixed height set in
			// BottomActionButton.
			buttons.forEach { button ->
				BottomActionButton(
					button = button,
					modifier = Modifier.fillMaxWidth(),
				)
			}
			if (!supportingText.isNullOrBlank()) {
				BottomActionSupportingText(
					text = supportingText,
					color = supportingTextColor,
					onClick = onSupportingTextClick,
				)
			}
		}
	}
}

@Composable
private fun BottomActionShadow(
	color: Color,
	height: Dp,
) {
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.height(height)
			.background(
				brush = Brush.verticalGradient(
					colors = listOf(
						Color.Transparent,
						color,
					),
				),
			),
	)
}

@Composable
private fun BottomActionButton(
	button: FendebexBottomActionButton,
	modifier: Modifier = Modifier,
) {
	Box(
		modifier = modifier.height(BottomActionButtonHeight),
	) {
		when (button.style) {
			FendebexBottomActionButtonStyle.TEAL -> {
				// A null backgroundColor is passed on as Color.Unspecified rather than null.
				GeneralTealButton(
					text = button.text,
					onClick = button.onClick,
					modifier = Modifier.fillMaxWidth(),
					enabled = button.enabled,
					backgroundColor = button.backgroundColor ?: Color.Unspecified,
				)
			}
			FendebexBottomActionButtonStyle.GRADIENT -> {
				PersonalizeGradientButton(
					text = button.text,
					onClick = button.onClick,
					modifier = Modifier.fillMaxWidth(),
					enabled = button.enabled,
				)
			}
			FendebexBottomActionButtonStyle.OUTLINED -> {
				// contentColor, either explicit or the neutral900 theme color, colors the text.
				// When borderColor is null it also colors the border.
				val contentColor = button.contentColor ?: bottomActionThemeColor(R.attr.neutral900)
				GeneralOutlinedButton(
					text = button.text,
					onClick = button.onClick,
					modifier = Modifier.fillMaxWidth(),
					enabled = button.enabled,
					color = button.borderColor ?: contentColor,
					textStyle = FendebexTypography.bodyMedium,
					textColor = contentColor,
				)
			}
		}

		// Only enabled buttons get the glare, so disabling a button removes the overlay and its
		// infinite transition from composition.
		if (button.glareEnabled && button.enabled) {
			BottomActionGlareOverlay()
		}
	}
}

@Composable
private fun BottomActionGlareOverlay() {
	val glareTransition = rememberInfiniteTransition(label = "bottomActionGlare")
	// progress moves linearly from -1 to 1 over 1500ms after a 5000ms delay, and that delay
	// repeats in every cycle. Restart then jumps progress back to -1.
	val progress by glareTransition.animateFloat(
		initialValue = -1f,
		targetValue = 1f,
		animationSpec = infiniteRepeatable(
			animation = tween(
				durationMillis = BottomActionGlareSweepMillis,
				delayMillis = BottomActionGlarePauseMillis,
				easing = LinearEasing,
			),
			repeatMode = RepeatMode.Restart,
		),
		label = "bottomActionGlareProgress",
	)
	// At 45 degrees, directionX and directionY are both about 0.707, so the sweep runs from the
	// top-left corner toward the bottom-right.
	val angleRadians =
		Math.toRadians(BottomActionGlareAngleDegrees.toDouble()).toFloat()
	val directionX = cos(angleRadians)
	val directionY = sin(angleRadians)

	// CircleShape on a box wider than it is tall gives a pill outline with a radius of half the
	// height.
	Box(
		modifier = Modifier
			.fillMaxSize()
			.clip(CircleShape)
			.drawWithCache {
				// The gradient line is two diagonals long and centered on the offset, which moves
				// 2·diagonal·progress along the direction. For a 100×40 box the diagonal is about
				// 107.7. At progress 0 the bright middle passes the top-left corner, and the far
				// corner's projection is about 99. So the band is visible only while progress is
				// between 0 and about 0.46.
				val diagonal = hypot(size.width, size.height)
				val travelDistance = diagonal * 2f * progress
				val offsetX = directionX * travelDistance
				val offsetY = directionY * travelDistance
				val start = Offset(
					x = -diagonal * directionX + offsetX,
					y = -diagonal * directionY + offsetY,
				)
				val end = Offset(
					x = diagonal * directionX + offsetX,
					y = diagonal * directionY + offsetY,
				)
				// 0.06 lies inside the clamp, so coreHalf is 0.03 of the gradient length. The core
				// runs from 0.47 to 0.53, and the fade widens it to 0.464–0.536. Alpha rises from
				// 0.30 at the core edges to 0.65 at the center.
				val coreHalf = BottomActionGlareThicknessFraction.coerceIn(0.01f, 0.25f) / 2f
				val fadeStart = (0.5f - coreHalf * 1.2f).coerceIn(0f, 1f)
				val fadeEnd = (0.5f + coreHalf * 1.2f).coerceIn(0f, 1f)
				val coreStart = (0.5f - coreHalf).coerceIn(0f, 1f)
				val coreEnd = (0.5f + coreHalf).coerceIn(0f, 1f)

				val brush = Brush.linearGradient(
					colorStops = *arrayOf(
						0f to Color.Transparent,
						fadeStart to Color.Transparent,
						coreStart to Color.White.copy(alpha = 0.30f),
						0.5f to Color.White.copy(alpha = 0.65f),
						coreEnd to Color.White.copy(alpha = 0.30f),
						fadeEnd to Color.Transparent,
						1f to Color.Transparent,
					),
					start = start,
					end = end,
				)

				// The rectangle covers the whole box, and the clip above trims it to the button
				// outline.
				onDrawBehind {
					drawRect(brush = brush)
				}
			},
	)
}

@Composable
private fun BottomActionSupportingText(
	text: String,
	color: Color,
	onClick: (() -> Unit)?,
) {
	// The clip, the click handling and the button role apply only when there is a handler. The
	// clip comes before clickable so the ripple follows the rounded corners. The padding comes
	// after, so it enlarges the tap area by 4dp above and below.
	val clickModifier = if (onClick != null) {
		Modifier
			.clip(RoundedCornerShape(4.dp))
			.clickable(
				role = Role.Button,
				onClick = onClick,
			)
	} else {
		Modifier
	}

	Text(
		text = text,
		modifier = Modifier
			.fillMaxWidth()
			.then(clickModifier)
			.padding(vertical = BottomActionTextTapVerticalPadding),
		color = color,
		textAlign = TextAlign.Center,
		overflow = TextOverflow.Ellipsis,
		maxLines = 2,
		style = FendebexTypography.body,
	)
}

@Composable
private fun bottomActionThemeColor(attr: Int): Color {
	val context = LocalContext.current
	return Color(ColorsUtil.resolveColorInt(context, attr))
}

@Preview(showBackground = false)
@Composable
private fun FendebexBottomActionCollectionTwoButtonsPreview() {
	FendebexBottomActionCollectionPreview(
		buttons = listOf(
			FendebexBottomActionButton(
				text = "Continue",
				onClick = {},
				style = FendebexBottomActionButtonStyle.TEAL,
			),
			FendebexBottomActionButton(
				text = "Not now",
				onClick = {},
				style = FendebexBottomActionButtonStyle.OUTLINED,
			),
		),
		supportingText = "Terms of protection plan",
	)
}

@Preview(showBackground = false)
@Composable
private fun FendebexBottomActionCollectionGlarePreview() {
	FendebexBottomActionCollectionPreview(
		buttons = listOf(
			FendebexBottomActionButton(
				text = "Redeem free trial",
				onClick = {},
				style = FendebexBottomActionButtonStyle.GRADIENT,
				glareEnabled = true,
			),
		),
		supportingText = "No payment now, cancel anytime",
	)
}

@Composable
private fun FendebexBottomActionCollectionPreview(
	buttons: List<FendebexBottomActionButton>,
	supportingText: String,
) {
	val context = LocalContext.current
	// The wrapper is rebuilt only when the surrounding context changes.
	val themedContext = remember(context) {
		ContextThemeWrapper(context, R.style.AppTheme)
	}

	CompositionLocalProvider(LocalContext provides themedContext) {
		FendebexBottomActionCollection(
			buttons = buttons,
			supportingText = supportingText,
			backgroundColor = colorResource(R.color.neutral200light),
			bottomPadding = BottomActionSpacing,
		)
	}
}

private val BottomActionButtonHeight = 40.dp
private val BottomActionShadowHeight = 30.dp
private val BottomActionSpacing = 16.dp
private val BottomActionTextTapVerticalPadding = 4.dp
/**
 * This is the tween delay, so each glare cycle lasts 6500ms in total, including the 1500ms sweep.
 */
private const val BottomActionGlarePauseMillis = 5_000
private const val BottomActionGlareSweepMillis = 1_500
private const val BottomActionGlareAngleDegrees = 45f
/**
 * This is a fraction of the gradient length, clamped to 0.01–0.25 where it is used.
 */
private const val BottomActionGlareThicknessFraction = 0.06f
