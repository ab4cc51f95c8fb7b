/*
 * Renders a tappable author row: a circular 56dp remote image beside a column with the author's
 * name and a description of up to two lines. The whole row is one click target that calls onClick.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.fendebex.commons.ui.FendebexTypography

/**
 * The name takes the caller's style, which defaults to titleMedium, while the description always
 * uses bodyMedium. The caller supplies both colors.
 */
@Composable
fun LearnDetailAuthor(
    name: String,
    description: String,
    imageUrl: String?,
    nameColor: Color,
    descriptionColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: TextStyle = FendebexTypography.titleMedium
) {
    // Clip comes before clickable so the bounded ripple stays inside the 8dp rounded corners.
    // Padding comes after clickable, so the 2dp vertical inset is still part of the tap area.
    Row(
        modifier = modifier
            .widthIn(max = 300.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
                onClick = onClick
            )
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LearnRemoteImage(
            url = imageUrl,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape),
            circular = true
        )

        // weight(1f) gives the text column the width left over. For example, at the 300dp cap,
        // subtracting the 56dp image and the 8dp gap leaves 236dp.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = name,
                color = nameColor,
                style = style
            )
            // Longer descriptions are cut off after two lines.
            Text(
                text = description,
                color = descriptionColor,
                maxLines = 2,
                style = FendebexTypography.bodyMedium
            )
        }
    }
}
