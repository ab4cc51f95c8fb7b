/*
 * Renders the total practice time as a title row above a fixed-height card, with the model's hour
 * count centred in it. It matches the sessions row in layout but paints the card with
 * secondaryContainer.
 */
package com.fendebex.home.v4.compose.row

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.fendebex.home.v4.model.practice.TotalPracticeTimeRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun TotalPracticeTimeRow(
    model: TotalPracticeTimeRowModel
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        RowTitle(
            text = "Total Practice Time"
        )

        // Because clip comes before background, the secondaryContainer fill is cut to
        // homeCardShape instead of filling the full 100dp-high rectangle.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clip(homeCardShape)
                .background(MaterialTheme.colorScheme.secondaryContainer),
            contentAlignment = Alignment.TopStart
        ) {
            // Modifier.align centres this text and overrides the Box's TopStart default;
            // totalHours of 3 renders as 3 hours.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "${model.totalHours} hours"
            )
        }
    }
}
