/*
 * Draws a promotional card with a title and description header, an optional header action,
 * optional caller content and a decorative pattern image taken from a drawable resource.
 * HomePromotionCard picks a stacked column layout or a tablet row layout. It also picks where the
 * pattern goes: a layer behind the whole content, or a fixed-size slot beside the header.
 * PromotionCardHeader renders the two texts in LocalHomeColors.sbTextColor.
 * SafePromotionPatternImage draws the drawable as a Compose Image with a gradient brush when one
 * is given, and otherwise through a platform ImageView with a color filter.
 */
package com.fendebex.home.v4.compose.row

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.gradientTint
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.homeCardShape
import com.fendebex.home.v4.utils.isTablet

/**
 * rowContent does two jobs: it supplies trailing content, and it is required for the tablet row
 * layout. patternSize null stretches the pattern over the whole card. cardEndPadding is only read
 * by the column layout.
 */
@Composable
fun HomePromotionCard(
    title: String,
    description: String,
    @DrawableRes imageRes: Int,
    containerColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier,
    imageTint: Color = borderColor.copy(alpha = 0.55f),
    patternSize: Dp? = null,
    scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
    showPattern: Boolean = true,
    headerAction: (@Composable () -> Unit)? = null,
    allowTablet: Boolean = true,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    columnContent: (@Composable ColumnScope.() -> Unit)? = null,
    rowContent: (@Composable RowScope.() -> Unit)? = null,
    cardEndPadding: Dp = 12.dp,
    backgroundBrush: Brush? = null,
    patternBrush: Brush? = null,
    borderBrush: Brush? = null,
    patternAlpha: Float = 1f
) {
    // A tablet with rowContent null still gets the column layout.
    val usesTabletLayout = isTablet() && allowTablet && rowContent != null
    // Exactly one pattern placement is used: the side slot when this is true, otherwise the
    // background layer below.
    val hasTabletPattern = usesTabletLayout && patternSize != null && showPattern
    val usesPatternBackground = !hasTabletPattern

    // The clip trims the background brush and any overflowing pattern to the rounded corners of
    // homeCardShape.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clip(homeCardShape),
        shape = homeCardShape,
        colors = CardDefaults.cardColors(
            containerColor = if (backgroundBrush != null) Color.Transparent else containerColor
        ),
        border = if (borderBrush != null) {
            androidx.compose.foundation.BorderStroke(2.dp, borderBrush)
        } else {
            androidx.compose.foundation.BorderStroke(2.dp, borderColor)
        }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (backgroundBrush != null) {
                        Modifier.background(backgroundBrush)
                    } else {
                        Modifier
                    }
                )
        ) {
            // This layer is emitted before the content Box, so it is drawn beneath the text.
            if (usesPatternBackground) {
                // matchParentSize takes the size of the Box after the content is measured, so the
                // pattern never changes the card's height, which comes from the text and content.
                Box(modifier = Modifier.matchParentSize()) {
                    SafePromotionPatternImage(
                        imageRes = imageRes,
                        tint = imageTint,
                        scaleType = scaleType,
                        brush = patternBrush,
                        alpha = patternAlpha,
                        modifier = if (patternSize != null) {
                            // unbounded = true lets a pattern larger than the card keep its full
                            // size. Its bottom-end corner stays pinned to the card's, and the
                            // excess extends up and to the start, where the card clip cuts it off.
                            Modifier
                                .align(Alignment.BottomEnd)
                                .wrapContentSize(align = Alignment.BottomEnd, unbounded = true)
                                .size(patternSize)
                        } else {
                            // Without a patternSize, the image is stretched to the card's full
                            // area and scaled by scaleType.
                            Modifier.matchParentSize()
                        }
                    )
                }
            }

            // Vertical padding is shared here, while each layout adds its own 16dp horizontal
            // padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
            ) {
                if (usesTabletLayout) {
                    // In this Row, rowContent is measured first at its own width, and the
                    // remaining width is split equally between the header column and the pattern
                    // slot, both weighted 1f.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalAlignment = verticalAlignment
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            PromotionCardHeader(
                                title = title,
                                description = description,
                                action = headerAction
                            )
                            if (columnContent != null) {
                                columnContent()
                            }
                        }

                        // The patternSize check repeats what hasTabletPattern implies, so that
                        // patternSize is smart-cast to non-null for requiredSize.
                        if (hasTabletPattern && patternSize != null) {
                            Spacer(modifier = Modifier.width(16.dp))
                            // The slot is fixed at 72dp tall, and requiredSize lets the pattern
                            // ignore those bounds, staying centered and spilling outside when
                            // larger.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(72.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                SafePromotionPatternImage(
                                    imageRes = imageRes,
                                    tint = imageTint,
                                    scaleType = scaleType,
                                    brush = patternBrush,
                                    alpha = patternAlpha,
                                    modifier = Modifier.requiredSize(patternSize)
                                )
                            }
                        }

                        if (rowContent != null) {
                            // The end padding is 0 because the outer Row already pads 16dp on both
                            // sides.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(
                                    start = 16.dp, end = 0.dp
                                )
                            ) {
                                rowContent()
                            }
                        }
                    }
                } else {
                    // Phone layout, also used on tablets when allowTablet is false or rowContent
                    // is null.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        PromotionCardHeader(
                            title = title,
                            description = description,
                            action = headerAction
                        )

                        if (columnContent != null) {
                            columnContent()
                        }

                        if (rowContent != null) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = (cardEndPadding - 12.dp).coerceAtLeast(0.dp)),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                rowContent()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only the title row holds the action. The description sits 8dp below and spans the full width.
 */
@Composable
private fun PromotionCardHeader(
    title: String,
    description: String,
    action: (@Composable () -> Unit)?
) {
    val homeColors = LocalHomeColors.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f makes the title take the leftover width, which keeps the action at the end
            // and makes a long title wrap instead of pushing the action out.
            Text(
                text = title,
                style = FendebexTypography.titleLarge.copy(
                    letterSpacing = 0.sp,
                    lineHeight = 19.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
                color = homeColors.sbTextColor,
                modifier = Modifier.weight(1f)
            )
            if (action != null) {
                action()
            }
        }
        Text(
            text = description,
            style = FendebexTypography.bodySmall.copy(
                letterSpacing = 0.sp,
                lineHeight = 15.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            color = homeColors.sbTextColor
        )
    }
}

/**
 * The BoxScope receiver limits calls to inside a Box. The caller builds the modifier, including
 * any align.
 */
@Composable
private fun BoxScope.SafePromotionPatternImage(
    @DrawableRes imageRes: Int,
    tint: Color,
    scaleType: ImageView.ScaleType,
    modifier: Modifier,
    brush: Brush? = null,
    alpha: Float = 1f,
) {
    if (brush != null) {
        val painter = painterResource(id = imageRes)
        // Only CENTER_CROP maps to Crop, and every other ImageView scale type falls back to Fit.
        val contentScale = if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            ContentScale.Crop
        } else {
            ContentScale.Fit
        }
        // On this path the tint argument is not read. Color comes from the brush and alpha passed
        // to gradientTint, and the drawable is pinned to the bottom-end.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = modifier.gradientTint(brush, alpha),
            contentScale = contentScale,
            alignment = Alignment.BottomEnd,
        )
    } else {
        // factory runs once per view. update runs after creation and again when recomposition
        // supplies new arguments, so resource, scale type, tint and alpha are reapplied there.
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    // The pattern is decorative, so it is hidden from accessibility, like the null
                    // contentDescription on the Compose path.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    this.scaleType = scaleType
                }
            },
            modifier = modifier,
            update = { imageView ->
                val drawable: Drawable? = try {
                    // An unknown or invalid resource id can throw. Catching it leaves the drawable
                    // null, so setImageDrawable clears the view instead of crashing the
                    // composition.
                    AppCompatResources.getDrawable(imageView.context, imageRes)
                } catch (_: Resources.NotFoundException) {
                    null
                } catch (_: IllegalArgumentException) {
                    null
                }

                imageView.scaleType = scaleType
                imageView.setImageDrawable(drawable)
                imageView.setColorFilter(tint.toArgb())
                imageView.alpha = alpha
            }
        )
    }
}
