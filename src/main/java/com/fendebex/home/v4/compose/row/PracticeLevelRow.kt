/*
 * Renders a practice-level card: a title row, then a rounded panel with the level name, total
 * practice hours and their caption beside a 72 dp icon, a progress bar, and a line about the next
 * level. Every text, the icon, the click callbacks and the progress value come from the
 * PracticeLevelRowModel passed in. Colours come from LocalHomeColors. The only custom drawing is a
 * private modifier that paints a blurred glow behind the progress fill.
 */
package com.fendebex.home.v4.compose.row

import android.graphics.Paint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun PracticeLevelRow(model: PracticeLevelRowModel) {
    val colors = LocalHomeColors.current
    // The model's accent value becomes one Compose Color used for both the progress fill and its
    // glow, so the two always match.
    val levelAccent = Color(model.accentColor)
    val shape = homeCardShape
    // This one shape clips the panel and both bar layers, so their corners agree.
    val finalShape = shape

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RowTitle(
            model.title,
            showSeeAll = true,
            onClick = model.onClick,
            onShareClick = model.onShareClick
        )
        // Clip comes before clickable so the ripple stays inside the rounded shape. Clickable is
        // added only when onClick is non-null, so a null callback leaves the panel inert. Padding
        // comes last, so the whole padded area responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(finalShape)
                .let { m ->
                    model.onClick?.let { callback ->
                        m.clickable(onClick = callback)
                    } ?: m
                }
                .background(colors.neutral200)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Weight 1f gives the text column whatever width is left after the 16 dp spacer
                // and the 72 dp icon. Long text then ellipsizes instead of pushing the icon out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = model.levelName,
                        color = colors.sbTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = FendebexTypography.bodySemiBold.copy(fontSize = 12.sp)
                    )
                    Text(
                        text = model.totalPracticeHours,
                        modifier = Modifier.padding(top = 4.dp),
                        color = colors.sbTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = FendebexTypography.headlineMediumMerriweatherBold
                    )
                    Text(
                        text = model.totalPracticeHoursTitle,
                        color = colors.sbTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = FendebexTypography.bodySmall
                    )
                }
                Spacer(Modifier.width(16.dp))
                Box(
                    modifier = Modifier.size(72.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it.
                    Image(
                        painter = painterResource(id = model.iconResId),
                        contentDescription = null,
                        modifier = Modifier.size(72.dp)
                    )
                }
            }
            // The container is 8 dp tall, but the bars inside are 4 dp and centred. That leaves 2
            // dp above and below, which matches the 2 dp glow blur.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .height(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Base track behind the progress
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(finalShape)
                        .background(colors.neutral600)
                )
                // Progress fill in the level's accent colour, with a glow
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth(model.progress.coerceIn(0f, 1f))
                        .height(4.dp)
                        .drawPracticeLevelGlow(levelAccent)
                        .clip(finalShape)
                        .background(levelAccent)
                )
                // This 4 dp circle sits at the horizontal centre of the track, the 50% point. It
                // is drawn last, so it stays visible on top of the fill.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(4.dp)
                        .clip(CircleShape)
                        .background(colors.neutral100)
                )
            }
            Text(
                text = model.nextLevelText,
                modifier = Modifier.padding(top = 8.dp),
                color = colors.sbTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = FendebexTypography.bodySmall
            )
        }
    }
}

/**
 * The glow modifier comes before clip in the fill's chain, so its blurred edge is not cut off by
 * that clip. It sizes to whatever width the fill has, so the glow grows with progress.
 */
private fun Modifier.drawPracticeLevelGlow(color: Color): Modifier = drawBehind {
    // The blur is given in dp and converted to pixels, so the glow looks the same on every screen
    // density.
    val blur = 2.dp.toPx()
    // Half the height as corner radius gives pill-shaped ends. For example, a 4 dp bar at density
    // 2 is 8 px tall, giving a 4 px radius.
    val radius = size.height / 2f
    drawIntoCanvas { canvas ->
        val paint = Paint().apply {
            isAntiAlias = true
            this.color = color.toArgb()
            // The shadow layer has zero x and y offsets, so the same colour blurs evenly on every
            // side of the round rect, forming the glow.
            setShadowLayer(blur, 0f, 0f, color.toArgb())
        }
        val left = 0f
        val top = 0f
        val right = size.width
        val bottom = size.height
        // The round rect covers the modifier's full drawing area, the same bounds the fill's
        // background uses.
        canvas.nativeCanvas.drawRoundRect(left, top, right, bottom, radius, radius, paint)
    }
}
