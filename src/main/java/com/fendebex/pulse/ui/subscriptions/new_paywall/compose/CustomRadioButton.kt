/*
 * Draws a 20dp radio circle on a Canvas: a gradient ring with an animated filled dot when
 * selected, or a theme-colored ring when not. Click handling and the minimum touch target are
 * added only when onClick is non-null; otherwise the button is display-only.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.fendebex.commons.R
import com.fendebex.pulse.authentication.presentation.ui.screens.register.getThemeColor

private val RadioButtonPadding = 2.dp
val IconSize = 20.dp
private val RadioButtonDotSize = 12.dp
private val RadioStrokeWidth = 2.dp
/**
 * Milliseconds, used by the tween that grows and shrinks the dot.
 */
private const val RadioAnimationDuration = 100
val StateLayerSize = 40.dp

@Composable
fun GradientRadioButton(
  selected: Boolean,
  onClick: (() -> Unit)?,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  interactionSource: MutableInteractionSource? = null,
) {
  // Animates between 6dp (half the 12dp dot) and 0dp, but it is read only in the selected branch
  // below.
  val dotRadius by animateDpAsState(
    targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
    animationSpec = tween(durationMillis = RadioAnimationDuration),
  )

  // An Infinite x coordinate resolves to the drawing width, so the gradient runs left to right
  // across the icon.
  val gradientBrush = Brush.linearGradient(
    colors = listOf(Color(0xFF8440F8), Color(0xFFBA74FC)),
    start = Offset.Zero,
    end = Offset.Infinite.copy(y = 0f),
  )

  // Only the unselected ring uses a theme color; the selected state draws with the gradient.
  val unselectedColor = if (selected) Color.Unspecified else getThemeColor(R.attr.neutral800)

  val selectableModifier = if (onClick != null) {
    Modifier.selectable(
      selected = selected,
      onClick = onClick,
      enabled = enabled,
      role = Role.RadioButton,
      interactionSource = interactionSource,
      indication = ripple(bounded = false, radius = StateLayerSize / 2),
    )
  } else {
    Modifier
  }

  // The minimum touch target is applied before selectable, so the ripple and click area cover the
  // enlarged box; wrapContentSize then centers the 24dp padded icon inside it.
  val baseModifier = modifier
    .then(
      if (onClick != null) {
        Modifier.minimumInteractiveComponentSize()
      } else {
        Modifier
      },
    )
    .then(selectableModifier)
    .wrapContentSize(Alignment.Center)
    .padding(RadioButtonPadding)
    .requiredSize(IconSize)

  Canvas(baseModifier) {
    val strokeWidth = RadioStrokeWidth.toPx()
    val radius = IconSize.toPx() / 2
    // A stroke is centered on its path, so for a 10dp radius and 2dp stroke the path sits at 9dp
    // and the outer edge stays inside the 20dp box.
    val insetRadius = radius - strokeWidth / 2

    if (selected) {
      drawCircle(
        brush = gradientBrush,
        radius = insetRadius,
        style = Stroke(width = strokeWidth),
      )
      // Skips drawing while the dot has no size.
      if (dotRadius > 0.dp) {
        // At the full 6dp radius the filled dot is drawn at 5dp, leaving the same half-stroke
        // inset as the ring.
        drawCircle(
          brush = gradientBrush,
          radius = dotRadius.toPx() - strokeWidth / 2,
          style = Fill,
        )
      }
    } else {
      drawCircle(
        color = unselectedColor,
        radius = insetRadius,
        style = Stroke(width = strokeWidth),
      )
    }
  }
}
