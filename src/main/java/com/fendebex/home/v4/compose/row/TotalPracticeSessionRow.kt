/*
 * Renders a full-width column with a title row above a 100dp card that shows the model's session
 * count centred inside it. The card colour is read from the active Material colour scheme each
 * time this is composed.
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

import com.fendebex.home.v4.model.practice.TotalPracticeSessionsRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun TotalPracticeSessionsRow(
    model: TotalPracticeSessionsRowModel
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        RowTitle(
            text = "Total Practice Sessions"
        )

        // clip has to come before background so the container colour fills only homeCardShape; in
        // the other order the fill would cover the whole rectangle.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clip(homeCardShape)
                .background(MaterialTheme.colorScheme.tertiaryContainer),
            contentAlignment = Alignment.TopStart
        ) {
            // Modifier.align overrides the Box's TopStart default for this child alone;
            // totalSessions of 12 shows as 12 sessions.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "${model.totalSessions} sessions"
            )
        }
    }
}
