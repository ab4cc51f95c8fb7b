/*
 * Draws a settings header card with a 72dp circular image above a heading title and a one-line
 * subtitle, using caller-given colors and rounding the card's corners through
 * SettingsRowCornerStyle.TOP.
 */
package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.FendebexTypography

/**
 * The caller's modifier is chained first, so anything it adds sits outside the width, inset, clip
 * and background set here.
 */
@Composable
fun SettingsSocialHeader(
    title: String,
    subtitle: String,
    image: Int,
    backgroundColor: Color,
    titleColor: Color,
    subtitleColor: Color,
    modifier: Modifier = Modifier,
) {
    // Order matters: the 16dp side padding comes before clip and background, so the card is inset
    // from the edges; clipping before background keeps the fill inside the rounded shape; the last
    // padding spaces content inside it.
    Column(
        modifier =
        modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
            ).clip(SettingsRowCornerStyle.TOP.toRoundedCornerShape())
            .background(backgroundColor)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // image is passed to painterResource as a resource id; a null contentDescription leaves it
        // out of accessibility, and Crop with CircleShape trims a non-square picture to the
        // circle.
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier =
            Modifier
                .size(72.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Heading semantics let accessibility services treat the title as a heading.
            Text(
                text = title,
                modifier = Modifier.semantics { heading() },
                color = titleColor,
                style = FendebexTypography.topAppBarTitle,
            )

            // The subtitle stays on one line and ends in an ellipsis when it is too wide.
            Text(
                text = subtitle,
                color = subtitleColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = FendebexTypography.bodyLarge,
            )
        }
    }
}
