/*
 * Renders a horizontal, radio-style picker of accent markers with Jetpack Compose. The selector
 * resolves its colors from the theme, splits its inner width into equal columns and slides an
 * animated highlight box behind the selected one. Each column stacks caller-supplied content above
 * a three-segment marker drawn on a Canvas, with segments filled or outlined by the item's accent
 * type. Selection is controlled from outside: the caller owns selectedKey and must update it from
 * onSelectedKeyChange for the highlight to move.
 */
package com.fendebex.commons.ui.settingsaccentmarker

import android.widget.ImageView
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexThemeAttrColor

/**
 * Draws nothing for an empty list. With duplicate keys, only the first matching item is shown as
 * selected, even after the second one is clicked.
 */
@Composable
fun SettingsAccentMarkerSelector(
    items: List<SettingsAccentMarkerItem>,
    selectedKey: String,
    onSelectedKeyChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backgroundColor: Color? = null,
    indicatorColor: Color? = null,
    selectedMarkerColor: Color? = null,
    unselectedMarkerColor: Color? = null,
    itemContent: @Composable (SettingsAccentMarkerItem, Boolean) -> Unit = { item, _ ->
        SettingsAccentMarkerDeviceIcon(item.markerColor)
    }
) {
    // Returning here also keeps itemCount nonzero for the width division below.
    if (items.isEmpty()) {
        return
    }

    // A key that matches no item gives -1, which is coerced to 0. For example, keys one, two and
    // three with selectedKey x highlight the first column.
    val selectedIndex = items.indexOfFirst { it.key == selectedKey }.coerceAtLeast(0)
    val itemCount = items.size
    // Each null color argument falls back to a theme attribute resolved through
    // fendebexThemeAttrColor.
    val resolvedBackgroundColor = backgroundColor ?: fendebexThemeAttrColor(R.attr.neutral200)
    val resolvedIndicatorColor = indicatorColor ?: fendebexThemeAttrColor(R.attr.neutral600)
    val resolvedSelectedMarkerColor =
        selectedMarkerColor ?: fendebexThemeAttrColor(R.attr.neutral900)
    val resolvedUnselectedMarkerColor =
        unselectedMarkerColor ?: fendebexThemeAttrColor(R.attr.neutral800)

    // Clip and background come before padding, so the 8dp padding shows the rounded background.
    // maxWidth inside this scope is the width after padding.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(SettingsAccentMarkerSelectorHeight)
            .clip(RoundedCornerShape(SettingsAccentMarkerSelectorRadius))
            .background(resolvedBackgroundColor)
            .padding(SettingsAccentMarkerSelectorPadding)
            .selectableGroup()
    ) {
        // Matches the widths the Row produces with weight(1f) and spacedBy(gap), so the highlight
        // lines up with the columns. For example, 300dp and 3 items give 100dp each with the 0dp
        // gap, or (300 - 8) / 3 ≈ 97.3dp with a 4dp gap.
        val columnWidth = (maxWidth - (SettingsAccentMarkerSelectorGap * (itemCount - 1))) / itemCount
        // The target is the left edge of the selected column. Index 2 at 100dp columns gives
        // 200dp. The offset animates whenever the selection or the available width changes.
        val indicatorOffset by animateDpAsState(
            targetValue = (columnWidth + SettingsAccentMarkerSelectorGap) * selectedIndex,
            label = "SettingsAccentMarkerSelectedOffset"
        )

        // Sliding highlight behind the selected column
        Box(
            modifier = Modifier
                .offset(x = indicatorOffset)
                .width(columnWidth)
                .fillMaxHeight()
                .clip(RoundedCornerShape(SettingsAccentMarkerColumnRadius))
                .background(resolvedIndicatorColor)
        )

        // Declared after the highlight Box, so it draws on top of it. Both children start at the
        // top-left of the padded area.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(SettingsAccentMarkerSelectorGap),
            verticalAlignment = Alignment.Top
        ) {
            items.forEachIndexed { index, item ->
                val selected = index == selectedIndex
                // Inside selectableGroup, the RadioButton role gives radio-group semantics.
                // Clipping before selectable keeps the click ripple rounded. Clicking the already
                // selected item still calls onSelectedKeyChange with its key, and enabled = false
                // blocks every click.
                SettingsAccentMarkerColumn(
                    item = item,
                    selected = selected,
                    selectedMarkerColor = resolvedSelectedMarkerColor,
                    unselectedMarkerColor = resolvedUnselectedMarkerColor,
                    itemContent = itemContent,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(SettingsAccentMarkerColumnRadius))
                        .selectable(
                            selected = selected,
                            enabled = enabled,
                            role = Role.RadioButton,
                            onClick = { onSelectedKeyChange(item.key) }
                        )
                )
            }
        }
    }
}

/**
 * Stacks the content and marker in a fixed 118dp column pinned to the top center of its slot. With
 * the default 44dp icon, 11 + 44 + 17 + 46 = 118, so the content exactly fills the column. Only
 * the marker color depends on selected; itemContent receives the flag to use as it chooses.
 */
@Composable
private fun SettingsAccentMarkerColumn(
    item: SettingsAccentMarkerItem,
    selected: Boolean,
    selectedMarkerColor: Color,
    unselectedMarkerColor: Color,
    itemContent: @Composable (SettingsAccentMarkerItem, Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier.height(SettingsAccentMarkerColumnContentHeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(SettingsAccentMarkerIconTopPadding))
            itemContent(item, selected)
            Spacer(modifier = Modifier.height(SettingsAccentMarkerIconToMarkerGap))
            SettingsAccentMarker(
                accentType = item.accentType,
                color = if (selected) selectedMarkerColor else unselectedMarkerColor
            )
        }
    }
}

/**
 * Shows a drawable resource through a platform ImageView at the same 54x44dp size as the default
 * icon. key(iconRes) discards and rebuilds the view when the resource id changes. update clears
 * the drawable and sets it again on each recomposition.
 */
@Composable
fun SettingsAccentMarkerWheelIcon(
    iconRes: Int,
    modifier: Modifier = Modifier
) {
    key(iconRes) {
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    adjustViewBounds = false
                    setImageResource(iconRes)
                }
            },
            modifier = modifier.size(
                width = SettingsAccentMarkerDeviceIconWidth,
                height = SettingsAccentMarkerDeviceIconHeight
            ),
            update = { imageView ->
                imageView.setImageDrawable(null)
                imageView.setImageResource(iconRes)
                imageView.invalidate()
            }
        )
    }
}

/**
 * Draws a filled theme-colored circle, an outline in the given color and the bar glyph on top. The
 * circle radius is 19dp and its center is (8 + 19, 6 + 19) = (27, 25)dp. That centers it
 * horizontally in the 54dp width, and its bottom edge at 44dp meets the canvas bottom.
 */
@Composable
fun SettingsAccentMarkerDeviceIcon(
    color: Color,
    modifier: Modifier = Modifier
) {
    val circleColor = fendebexThemeAttrColor(R.attr.neutral100)
    Canvas(
        modifier = modifier.size(
            width = SettingsAccentMarkerDeviceIconWidth,
            height = SettingsAccentMarkerDeviceIconHeight
        )
    ) {
        val circleRadius = SettingsAccentMarkerDeviceCircleSize.toPx() / 2f
        val circleCenter = Offset(8.dp.toPx() + circleRadius, 6.dp.toPx() + circleRadius)
        val strokeWidth = 2.dp.toPx()

        drawCircle(
            color = circleColor,
            radius = circleRadius,
            center = circleCenter
        )
        // The radius is 19 - 1 = 18dp, so the 2dp stroke spans 17 to 19dp and its outer edge
        // matches the filled circle.
        drawCircle(
            color = color,
            radius = circleRadius - (strokeWidth / 2f),
            center = circleCenter,
            style = Stroke(width = strokeWidth)
        )
        drawFendebexGlyph(
            center = circleCenter,
            color = color
        )
    }
}

/**
 * Splits a 40x46dp canvas into three equal bars separated by 1.8dp gaps, each (46 - 3.6) / 3 ≈
 * 14.13dp tall. The bottom bar is always filled, the center bar is filled for ACCENT_TWO and
 * ACCENT_THREE, and the top bar only for ACCENT_THREE. ACCENT_ONE fills the bottom bar alone.
 */
@Composable
fun SettingsAccentMarker(
    accentType: SettingsAccentMarkerType,
    color: Color,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier.size(
            width = SettingsAccentMarkerWidth,
            height = SettingsAccentMarkerHeight
        )
    ) {
        val strokeWidth = SettingsAccentMarkerStrokeWidth.toPx()
        val cornerRadius = SettingsAccentMarkerCornerRadius.toPx()
        val gap = SettingsAccentMarkerSegmentGap.toPx()
        val segmentHeight = (size.height - (gap * 2f)) / 3f

        val topRect = Rect(0f, 0f, size.width, segmentHeight)
        val centerRect = Rect(0f, segmentHeight + gap, size.width, (segmentHeight * 2f) + gap)
        // Starts at 2 × (segment + gap) and ends at the canvas bottom, giving the same height as
        // the other two bars.
        val bottomRect = Rect(0f, (segmentHeight + gap) * 2f, size.width, size.height)

        drawSettingsAccentMarkerSegment(
            rect = topRect,
            segment = SettingsAccentMarkerSegment.TOP,
            color = color,
            cornerRadius = cornerRadius,
            strokeWidth = strokeWidth,
            filled = accentType == SettingsAccentMarkerType.ACCENT_THREE
        )
        drawSettingsAccentMarkerSegment(
            rect = centerRect,
            segment = SettingsAccentMarkerSegment.CENTER,
            color = color,
            cornerRadius = cornerRadius,
            strokeWidth = strokeWidth,
            filled = accentType == SettingsAccentMarkerType.ACCENT_TWO ||
                accentType == SettingsAccentMarkerType.ACCENT_THREE
        )
        drawSettingsAccentMarkerSegment(
            rect = bottomRect,
            segment = SettingsAccentMarkerSegment.BOTTOM,
            color = color,
            cornerRadius = cornerRadius,
            strokeWidth = strokeWidth,
            filled = true
        )
    }
}

/**
 * Draws one bar either filled or as a stroke outline.
 */
private fun DrawScope.drawSettingsAccentMarkerSegment(
    rect: Rect,
    segment: SettingsAccentMarkerSegment,
    color: Color,
    cornerRadius: Float,
    strokeWidth: Float,
    filled: Boolean
) {
    val drawStyle = if (filled) {
        Fill
    } else {
        Stroke(width = strokeWidth)
    }
    // Outlined segments are inset so the stroke stays inside the bounds
    val rectToDraw = if (filled) {
        rect
    } else {
        rect.deflate(strokeWidth / 2f)
    }

    // The center bar has square corners, so a plain rectangle is enough.
    if (segment == SettingsAccentMarkerSegment.CENTER) {
        drawRect(
            color = color,
            topLeft = Offset(rectToDraw.left, rectToDraw.top),
            size = Size(rectToDraw.width, rectToDraw.height),
            style = drawStyle
        )
        return
    }

    val zeroCorner = CornerRadius(0f, 0f)
    // Only the outer corners are rounded, with equal x and y radii, so the three bars read as one
    // rounded column. Outlined bars use the same radius on the deflated rectangle.
    val outerCorner = CornerRadius(cornerRadius)
    val roundedRect = when (segment) {
        SettingsAccentMarkerSegment.TOP -> RoundRect(
            rect = rectToDraw,
            topLeft = outerCorner,
            topRight = outerCorner,
            bottomRight = zeroCorner,
            bottomLeft = zeroCorner
        )

        SettingsAccentMarkerSegment.BOTTOM -> RoundRect(
            rect = rectToDraw,
            topLeft = zeroCorner,
            topRight = zeroCorner,
            bottomRight = outerCorner,
            bottomLeft = outerCorner
        )

        // The when is an expression and must be exhaustive, but CENTER has already returned above.
        SettingsAccentMarkerSegment.CENTER -> return
    }

    val path = Path().apply {
        addRoundRect(roundedRect)
    }
    drawPath(path = path, color = color, style = drawStyle)
}

/**
 * Draws seven vertical bars, 2.2dp apart, centered on center. The start is three spacings left of
 * center, so the fourth and tallest bar (19dp) lands on center.x and the bars span ±6.6dp. Each
 * bar is centered on center.y, and the round caps extend each end by half the 1.1dp stroke.
 */
private fun DrawScope.drawFendebexGlyph(
    center: Offset,
    color: Color
) {
    val barSpacing = 2.2f.dp.toPx()
    val strokeWidth = 1.1f.dp.toPx()
    val heights = listOf(3.dp, 7.dp, 12.dp, 19.dp, 12.dp, 7.dp, 3.dp)
    val startX = center.x - (barSpacing * 3f)

    heights.forEachIndexed { index, glyphHeight ->
        val barHeight = glyphHeight.toPx()
        val x = startX + (barSpacing * index)
        drawLine(
            color = color,
            start = Offset(x, center.y - barHeight / 2f),
            end = Offset(x, center.y + barHeight / 2f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round
        )
    }
}

/**
 * Subtracting 8dp of padding on each side leaves 126dp of inner height, which holds the 118dp
 * column content.
 */
private val SettingsAccentMarkerSelectorHeight = 142.dp
private val SettingsAccentMarkerSelectorPadding = 8.dp
/**
 * A gap of 0dp makes the columns and the highlight positions touch edge to edge.
 */
private val SettingsAccentMarkerSelectorGap = 0.dp
private val SettingsAccentMarkerColumnRadius = 8.dp
private val SettingsAccentMarkerSelectorRadius = 16.dp
private val SettingsAccentMarkerColumnContentHeight = 118.dp
private val SettingsAccentMarkerIconTopPadding = 11.dp
private val SettingsAccentMarkerDeviceIconWidth = 54.dp
private val SettingsAccentMarkerDeviceIconHeight = 44.dp
private val SettingsAccentMarkerDeviceCircleSize = 38.dp
private val SettingsAccentMarkerIconToMarkerGap = 17.dp
private val SettingsAccentMarkerWidth = 40.dp
private val SettingsAccentMarkerHeight = 46.dp
private val SettingsAccentMarkerCornerRadius = 6.dp
private val SettingsAccentMarkerStrokeWidth = 1.8f.dp
private val SettingsAccentMarkerSegmentGap = 1.8f.dp

@Preview
@Composable
private fun SettingsAccentMarkerSelectorPreview() {
    // Preview with three items, one for each accent type and the first selected. The callback is
    // empty, so clicks never change the selection here.
    SettingsAccentMarkerSelector(
        items = listOf(
            SettingsAccentMarkerItem(
                "one",
                Color.White,
                SettingsAccentMarkerType.ACCENT_ONE
            ),
            SettingsAccentMarkerItem(
                "two",
                Color(0xFF00FF00),
                SettingsAccentMarkerType.ACCENT_TWO
            ),
            SettingsAccentMarkerItem(
                "three",
                Color(0xFF0064FF),
                SettingsAccentMarkerType.ACCENT_THREE
            )
        ),
        selectedKey = "one",
        onSelectedKeyChange = {}
    )
}
