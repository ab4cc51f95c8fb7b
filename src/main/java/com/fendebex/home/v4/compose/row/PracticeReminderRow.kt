/*
 * Renders the practice reminder section: a fixed title above a 100 dp rounded box that centres the
 * model's reminder text. The box is tinted with the theme's primary container colour. Unlike the
 * calendar row, the title has no actions, and the model is read only for that text.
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
import com.fendebex.home.v4.model.practice.PracticeReminderRowModel
import com.fendebex.home.v4.utils.homeCardShape

@Composable
fun PracticeReminderRow(
    model: PracticeReminderRowModel
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RowTitle(
            "Practice Reminder",
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clip(homeCardShape)
                .background(
                    color = MaterialTheme.colorScheme.primaryContainer
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A null reminder text shows the fixed fallback message instead of an empty box;
            // Modifier.align centres the text even though the box aligns content to its top start.
            Text(
                text = model.textAsReminder ?: "No data available!",
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
